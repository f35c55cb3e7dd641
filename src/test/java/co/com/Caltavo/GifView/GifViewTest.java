/*
 * Checks GifView against a generated sprite sheet in which every cell has its own colour, so one
 * pixel read from a frame or from a written JPEG tells which cell it came from. Each test starts
 * from a fresh Screen, arrangement, GifView and packaged sheet.png. The helpers cut the sheet into
 * an arrangement and compare corner or centre pixels with the colour of the expected cell. The
 * cases cover the default cut, changed settings, stopping and restarting, the JPEG written by
 * GifToString, a shorter cut after a longer one, and missing assets.
 */
package co.com.Caltavo.GifView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;

import com.google.appinventor.components.runtime.Form;
import com.google.appinventor.components.runtime.HorizontalArrangement;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GifViewTest {
	/**
	 * Made afresh by setUp before every test, so no state in a GifView carries from one test to
	 * the next.
	 */
	private Form form;
	private HorizontalArrangement arrangement;
	private GifView gif;

	/** A Screen with an arrangement and a GifView, and the app's asset sheet.png: 5 x 3 cells of 85 x 121, cell k in colour cell(k). */
	@Before
	public void setUp() throws Exception {
		form = Robolectric.buildActivity(Form.class).setup().get();
		arrangement = new HorizontalArrangement(form);
		gif = new GifView(form);
		// Cell k sits at column k % 5 and row k / 5; for k = 7 its top left corner is at x 170, y
		// 121.
		BufferedImage sheet = new BufferedImage(5 * 85, 3 * 121, BufferedImage.TYPE_INT_RGB);
		Graphics g = sheet.getGraphics();
		for (int k = 0; k < 15; k++) {
			g.setColor(new Color(cell(k)));
			g.fillRect(k % 5 * 85, k / 5 * 121, 85, 121);
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(sheet, "png", png);
		GifViewExample.packageAsset(form, "sheet.png", png.toByteArray());
	}

	private static int cell(int k) {
		// Hues step by 1/15 of the colour circle at full saturation and brightness, so the 15
		// cells get 15 distinct colours. HSBtoRGB sets the alpha byte to 0xFF, which matches
		// getPixel on an opaque bitmap.
		return Color.HSBtoRGB(k / 15f, 1, 1);
	}

	private AnimationDrawable play() {
		gif.CustomGifHorizontal(arrangement, "sheet.png");
		ViewGroup view = (ViewGroup) arrangement.getView();
		// Asserting exactly one child also fails the test when nothing was added.
		assertEquals(1, view.getChildCount());
		return (AnimationDrawable) view.getChildAt(0).getBackground();
	}

	/** Checks frame i's size, duration, and that its top left corner lies in cell first and its bottom right in cell last. */
	private static void assertFrame(AnimationDrawable animation, int i, int first, int last, int width, int height, int duration) {
		Bitmap frame = ((BitmapDrawable) animation.getFrame(i)).getBitmap();
		assertEquals(width, frame.getWidth());
		assertEquals(height, frame.getHeight());
		assertEquals(duration, animation.getDuration(i));
		// Reading two opposite corners shows which cells a frame spans: a frame two cells wide
		// that starts in cell 0 has cell 1 at its bottom right.
		assertEquals(cell(first), frame.getPixel(0, 0));
		assertEquals(cell(last), frame.getPixel(width - 1, height - 1));
	}

	/** Checks that the JPEG at path shows cell k, within JPEG's error. */
	private static void assertWritten(int k, String path) {
		Bitmap written = BitmapFactory.decodeFile(path);
		// Only the centre pixel is read, away from the block edges where JPEG compression blurs
		// most.
		int pixel = written.getPixel(written.getWidth() / 2, written.getHeight() / 2);
		for (int shift = 0; shift < 24; shift += 8) {
			// The ints widen to the double overload of assertEquals, whose third argument lets
			// each of the blue, green and red bytes be off by up to 8.
			assertEquals((cell(k) >> shift) & 0xFF, (pixel >> shift) & 0xFF, 8);
		}
	}

	@Test
	public void playsTheSheetRowByRowInTheArrangement() {
		AnimationDrawable animation = play();
		assertEquals(14, animation.getNumberOfFrames());
		for (int i = 0; i < 14; i++) {
			// With the default settings, frame i covers cell i alone, so both of its corners are
			// cell i.
			assertFrame(animation, i, i, i, 85, 121, 200);
		}
		HorizontalArrangement second = new HorizontalArrangement(form);
		// The same GifView fills a second arrangement, and both animations must run after the
		// looper idles, so the second cut must not stop the first.
		gif.CustomGifHorizontal(second, "sheet.png");
		AnimationDrawable again = (AnimationDrawable) ((ViewGroup) second.getView()).getChildAt(0).getBackground();
		assertEquals(14, again.getNumberOfFrames());
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(animation.isRunning());
		assertTrue(again.isRunning());
	}

	@Test
	public void stopsAndRestartsTheAnimation() {
		AnimationDrawable animation = play();
		// The looper is idled first so that the animation is running before StopAnimation is
		// called.
		shadowOf(Looper.getMainLooper()).idle();
		gif.StopAnimation();
		assertFalse(animation.isRunning());
		gif.RunAnimation();
		assertTrue(animation.isRunning());
	}

	@Test
	public void writesTheFramesInTurnAsJpeg() {
		gif.SetAnimeToString("sheet.png");
		String thumbnail = new File(Environment.getExternalStorageDirectory(), "thumbnail.jpg").getPath();
		for (int call = 0; call < 15; call++) {
			assertEquals(thumbnail, gif.GifToString());
			// With 14 frames, the 15th call (call 14) expects cell 14 % 14 = 0, so the written
			// frame wraps back to the first after the last.
			assertWritten(call % 14, thumbnail);
		}
	}

	@Test
	public void sheetSettingsApplyToTheNextCut() {
		// Frames two cells wide in a 2 x 2 grid: each frame is 170 x 121, and scale 2 makes it 340
		// x 242.
		gif.Frame_W(170);
		gif.Frame_H(121);
		gif.Count_Cols(2);
		gif.Count_Rows(2);
		gif.Nb_Frames(3);
		gif.Frame_Duration(50);
		gif.Scale_Factor(2);
		AnimationDrawable animation = play();
		assertEquals(3, animation.getNumberOfFrames());
		assertFrame(animation, 0, 0, 1, 340, 242, 50);
		assertFrame(animation, 1, 2, 3, 340, 242, 50);
		// Frame 2 starts at cell 5, the first cell of the second sheet row, not at cell 4: with
		// Count_Cols 2 the frames start at x 0 and x 170 in each row, so they cover cells 0-1, 2-3
		// and then 5-6.
		assertFrame(animation, 2, 5, 6, 340, 242, 50);
	}

	@Test
	public void cutsFewerFramesThanTheFirstRowHolds() {
		gif.SetAnimeToString("sheet.png");
		for (int call = 0; call < 6; call++) {
			gif.GifToString();
		}
		// 4 is fewer than the 5 cells in the first row, so all four frames come from that row, one
		// cell each.
		gif.Nb_Frames(4);
		AnimationDrawable animation = play();
		assertEquals(4, animation.getNumberOfFrames());
		for (int i = 0; i < 4; i++) {
			assertFrame(animation, i, i, i, 85, 121, 200);
		}
		gif.SetAnimeToString("sheet.png");
		gif.GifToString(); // the counter, left at 6 by the 14-frame cut, starts again
		for (int call = 0; call < 5; call++) {
			// The five calls expect cells 0, 1, 2, 3 and 0, so the count now wraps at the new 4
			// frames.
			assertWritten(call % 4, gif.GifToString());
		}
	}

	@Test
	public void loadsAnAssetAsABitmapOrNull() {
		Bitmap sheet = GifView.getBitmapFromAsset(form, "sheet.png");
		// 425 is 5 cells of 85, and (424, 362) is the sheet's bottom right pixel, inside the last
		// cell, 14.
		assertEquals(425, sheet.getWidth());
		assertEquals(cell(14), sheet.getPixel(424, 362));
		// A name with no matching asset must give null rather than throw.
		assertNull(GifView.getBitmapFromAsset(form, "nowhere.png"));
	}

	@Test
	public void harmlessMistakesGiveNothing() {
		gif.CustomGifHorizontal(arrangement, "nowhere.png");
		assertEquals(0, ((ViewGroup) arrangement.getView()).getChildCount());
		// With no SetAnimeToString call first, GifToString must give an empty string, not a path.
		assertEquals("", gif.GifToString());
	}
}
