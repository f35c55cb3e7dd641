// The start: does App Inventor's part for GifView, calls its blocks and prints what comes back.
// mvn -q test -Dtest=GifViewExample -Dsheet=sheet.png [-DNb_Frames=6 and any other designer property]
package co.com.Caltavo.GifView;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.ViewGroup;

import com.google.appinventor.components.runtime.Form;
import com.google.appinventor.components.runtime.HorizontalArrangement;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GifViewExample {

	@Test
	public void run() throws IOException {
		// setup() takes the Form through create, start and resume, so it has a window to which
		// arrangements can add content views.
		Form form = Robolectric.buildActivity(Form.class).setup().get();
		HorizontalArrangement arrangement = new HorizontalArrangement(form);
		GifView gif = new GifView(form);
		// Integer.getInteger reads the -D property of that name and falls back to the default when
		// the property is absent or not a number Integer.decode accepts. With no -D options the
		// settings are 14 frames of 85 x 121 in 5 columns by 3 rows, 200 ms each, scale 1.
		gif.Frame_W(Integer.getInteger("Frame_W", 85));
		gif.Frame_H(Integer.getInteger("Frame_H", 121));
		gif.Nb_Frames(Integer.getInteger("Nb_Frames", 14));
		gif.Count_Cols(Integer.getInteger("Count_Cols", 5));
		gif.Count_Rows(Integer.getInteger("Count_Rows", 3));
		gif.Frame_Duration(Integer.getInteger("Frame_Duration", 200));
		gif.Scale_Factor(Integer.getInteger("Scale_Factor", 1));
		// With no -Dsheet, getProperty gives null and new File(null) throws NullPointerException,
		// so the run needs that option.
		File sheet = new File(System.getProperty("sheet"));
		// The sheet is packaged under its bare file name, the same name the blocks below get, so a
		// sheet kept in another folder is still found.
		packageAsset(form, sheet.getName(), Files.readAllBytes(sheet.toPath()));

		gif.CustomGifHorizontal(arrangement, sheet.getName());
		// The arrangement's view is the LinearLayout holding what CustomGifHorizontal added; zero
		// children means no view was added and the frame checks are skipped.
		ViewGroup view = (ViewGroup) arrangement.getView();
		System.out.println("views in the arrangement: " + view.getChildCount());
		if (view.getChildCount() > 0) {
			// The frames are read from the first child's background; the cast throws
			// ClassCastException if that background is not an AnimationDrawable.
			AnimationDrawable animation = (AnimationDrawable) view.getChildAt(0).getBackground();
			System.out.println("frames: " + animation.getNumberOfFrames());
			for (int i = 0; i < animation.getNumberOfFrames(); i++) {
				Bitmap frame = ((BitmapDrawable) animation.getFrame(i)).getBitmap();
				// Masking with 0xFFFFFF drops the alpha byte of the centre pixel, so an opaque red
				// 0xFFFF0000 prints as #FF0000.
				System.out.printf("frame %d: %dx%d, %d ms, centre #%06X%n", i, frame.getWidth(), frame.getHeight(),
					animation.getDuration(i), frame.getPixel(frame.getWidth() / 2, frame.getHeight() / 2) & 0xFFFFFF);
			}
			// Idling the main looper runs the tasks waiting on it, so work posted there is done
			// before isRunning is read.
			shadowOf(Looper.getMainLooper()).idle();
			System.out.println("running after the looper ran: " + animation.isRunning());
			// StopAnimation and RunAnimation are called on the GifView, and each print reads the
			// same drawable, so it shows that call's effect on the animation already on screen.
			gif.StopAnimation();
			System.out.println("running after StopAnimation: " + animation.isRunning());
			gif.RunAnimation();
			System.out.println("running after RunAnimation: " + animation.isRunning());
		}

		gif.SetAnimeToString(sheet.getName());
		// Three calls show whether GifToString returns the same path each time and what image is
		// written there on each call.
		for (int i = 0; i < 3; i++) {
			String path = gif.GifToString();
			// decodeFile gives null when the path names no file or no decodable image, which
			// prints as no image; an empty path gives null too.
			Bitmap written = BitmapFactory.decodeFile(path);
			System.out.println("GifToString: \"" + path + "\", "
				+ (written == null ? "no image" : written.getWidth() + "x" + written.getHeight()));
		}
	}

	/** Packages data as the app's asset assets/name, as App Inventor does with a media file. */
	static void packageAsset(Context context, String name, byte[] data) throws IOException {
		// The zip is laid out like an app package, with the file under assets/, so once it is
		// added as an asset path, opening the asset by name finds it.
		File zip = File.createTempFile("assets", ".zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			out.putNextEntry(new ZipEntry("assets/" + name));
			out.write(data);
		}
		// Each call adds one more asset path, so several assets can be packaged for the same
		// context.
		context.getAssets().addAssetPath(zip.getPath());
	}
}
