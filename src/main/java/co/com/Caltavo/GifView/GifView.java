/*
 * Cuts a sprite-sheet image into equal frames on a grid and either plays them as a looping
 * background animation on a new ImageView added to a HorizontalArrangement, or stores them so each
 * GifToString call writes the next frame out as a JPEG. The grid and timing fields set by the
 * designer properties are read by both cutters at call time. The animation field links
 * CustomGifHorizontal to StopAnimation and RunAnimation, and GifToString depends on
 * SetAnimeToString having filled bmps01 first.
 */
package co.com.Caltavo.GifView;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.appinventor.components.annotations.DesignerComponent;
import com.google.appinventor.components.annotations.DesignerProperty;
import com.google.appinventor.components.annotations.SimpleFunction;
import com.google.appinventor.components.annotations.SimpleObject;
import com.google.appinventor.components.annotations.SimpleProperty;
import com.google.appinventor.components.annotations.UsesPermissions;
import com.google.appinventor.components.common.ComponentCategory;
import com.google.appinventor.components.runtime.AndroidNonvisibleComponent;
import com.google.appinventor.components.runtime.Component;
import com.google.appinventor.components.runtime.ComponentContainer;
import com.google.appinventor.components.runtime.HorizontalArrangement;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

@DesignerComponent(version = GifView.VERSION,
    description = "",
    category = ComponentCategory.EXTENSION,
    nonVisible = true,
    iconName = "https://img1.lght.pics/f9ru.png")
@SimpleObject(external = true)
@UsesPermissions(permissionNames = "android.permission.INTERNET," +
	"android.permission.WRITE_EXTERNAL_STORAGE," +
	"android.permission.READ_EXTERNAL_STORAGE," +
	"android.permission.WAKE_LOCK," +
	"android.permission.INTERNET," +
	"android.permission.ACCESS_NETWORK_STATE," +
	"android.permission.READ_PHONE_STATE," +
	"android.permission.WAKE_LOCK," +
	"android.permission.DISABLE_KEYGUARD")
public class GifView extends AndroidNonvisibleComponent implements Component {
	
	public static final int VERSION = 1;
	private static final String LOG_TAG = "CustomGifView";
	private ComponentContainer container;
	private Drawable checkFrame;
	private Drawable drawable;
	private Drawable currentFrameshow;
	private ImageView img;
	private View view;
	private  int frameNumber; 
	/**
	 * Frame (column j, row i) is cropped from (FRAME_W*j, FRAME_H*i); with the defaults 85x121 and
	 * 5 columns, frame 7 sits in row 1, column 2 and starts at x=170, y=121.
	 */
	private int FRAME_W=85 ;
	private int FRAME_H=121;
	/**
	 * NB_FRAMES caps how many cells are cut, so with the default 5x3 grid only 14 of 15 cells are
	 * used and the last cell of row 2 is skipped.
	 */
	private int NB_FRAMES=14 ;
	private int COUNT_COLS = 5;
	private int COUNT_ROWS = 3 ;
	/**
	 * Milliseconds each frame stays on screen in the AnimationDrawable.
	 */
	private int FRAME_DURATION=200;
	private int SCALE_FACTOR=1;
	private String fileName = "thumbnail.jpg";
	private Bitmap bitmapFinal=null;
	/**
	 * Frames of the latest CustomGifHorizontal call; bmps01 holds the frames from SetAnimeToString
	 * that GifToString reads.
	 */
	private Bitmap[] bmps;
	private Bitmap[] bmps01;
	private String path="";
	/**
	 * Starts as an empty animation, so StopAnimation and RunAnimation are harmless before any
	 * CustomGifHorizontal call.
	 */
	private AnimationDrawable animation = new AnimationDrawable();
	private AnimationDrawable animation01 = new AnimationDrawable();
	public ImageView img01=null;
	/**
	 * Path of the last JPEG written successfully; returned again when a write fails, and empty
	 * before the first success.
	 */
	private String result01="";
	/**
	 * Index of the next frame GifToString writes; it wraps to 0 at NB_FRAMES.
	 */
	private int compteur=0;
	private Context context;
	private Activity activity;

	public GifView(ComponentContainer container) {

		super(container.$form());
		this.container = container;
		context = container.$context();
		activity = (Activity) context;
		Log.d("Menu", "GifView");
}


 @SimpleFunction(description = "")
    public void CustomGifHorizontal(HorizontalArrangement input, String imagePath) {
		// The arrangement's view is cast to ViewGroup so the new ImageView can be added as its
		// child.
		ViewGroup v=(ViewGroup) input.getView();
		ImageView img=new ImageView(context);
		// A file under the sdcard assets folder takes priority over an app asset of the same name;
		// if neither decodes, birdBmp stays null and nothing is added.
		File file = new File("/mnt/sdcard/AppInventor/assets/" + imagePath);
		Bitmap birdBmp = null;
		if (file.exists()) {
			birdBmp = BitmapFactory.decodeFile("/mnt/sdcard/AppInventor/assets/" + imagePath);
		} else {
			birdBmp = getBitmapFromAsset(context, imagePath);
		}
		if (birdBmp != null) {
		  bmps = new Bitmap[NB_FRAMES];
		  
		  // Cut the sprite sheet into frames, row by row
		  int currentFrame = 0;
		  for (int i = 0; i < COUNT_ROWS && currentFrame < NB_FRAMES; i++) {
			for (int j = 0; j < COUNT_COLS; j++) {          
			  // The crop must lie inside the sheet, so the sheet needs to be at least
			  // FRAME_W*COUNT_COLS wide and FRAME_H times the rows used high, or createBitmap
			  // throws.
			  bmps[currentFrame] = Bitmap.createBitmap(
				birdBmp,
				FRAME_W * j, 
				FRAME_H * i,
				FRAME_W,
				FRAME_H);
				// The scale is an integer multiplier, so SCALE_FACTOR 2 turns an 85x121 frame into
				// 170x242.
				bmps[currentFrame] = Bitmap.createScaledBitmap(
					bmps[currentFrame],
					FRAME_W * SCALE_FACTOR,
					FRAME_H * SCALE_FACTOR,
					true);
				currentFrame++;
				// This break leaves the column loop, and the row loop's test then ends the cutting.
				if (currentFrame >= NB_FRAMES) {
					break;
				}
			  }
			}  
			// Each call plays its own animation; StopAnimation and RunAnimation act on the latest.
			animation = new AnimationDrawable();
			final AnimationDrawable started = animation;
			animation.setOneShot(false);				
			// Every slot up to NB_FRAMES is added, so all of them are filled only when
			// COUNT_ROWS*COUNT_COLS is at least NB_FRAMES.
			for (int i = 0; i < NB_FRAMES; ++i){
				animation.addFrame(new BitmapDrawable(context.getResources(), bmps[i]) , FRAME_DURATION);
			}
			// setBackground exists only from API 16 (Jelly Bean), so older devices use
			// setBackgroundDrawable.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
				img.setBackgroundDrawable(animation);	
			}else{
				img.setBackground(animation);
			}
			// Starting is posted to the view's queue so it runs after addView below; capturing
			// started keeps a later call that replaces animation from redirecting this start.
			img.post(new Runnable() {
				public void run() {
					started.start();
				}
			  }
			);		
			v.addView(img);
		} 		  
    }
    
   

    @SimpleFunction(description = "")
    public void SetAnimeToString(String imagePath) {
		img01=new ImageView(context);
		File file = new File("/mnt/sdcard/AppInventor/assets/" + imagePath);
		Bitmap birdBmp = null;
		if (file.exists()) {
			birdBmp = BitmapFactory.decodeFile("/mnt/sdcard/AppInventor/assets/" + imagePath);
		} else {
			birdBmp = getBitmapFromAsset(context, imagePath);
		}
		if (birdBmp != null) {
		  // Same grid cutting as CustomGifHorizontal, but no animation is built and compteur is
		  // not reset, so GifToString continues from its current index.
		  bmps01 = new Bitmap[NB_FRAMES];
		   
		  int currentFrame = 0;
		  for (int i = 0; i < COUNT_ROWS && currentFrame < NB_FRAMES; i++) {
			for (int j = 0; j < COUNT_COLS; j++) {          
			  bmps01[currentFrame] = Bitmap.createBitmap(
				birdBmp,
				FRAME_W * j, 
				FRAME_H * i,
				FRAME_W,
				FRAME_H);
				bmps01[currentFrame] = Bitmap.createScaledBitmap(
					bmps01[currentFrame],
					FRAME_W * SCALE_FACTOR,
					FRAME_H * SCALE_FACTOR,
					true);
				currentFrame++;
				if (currentFrame >= NB_FRAMES) {
					break;
				}
			  }
			}  
		
		} 
		   
    }
    
        
    
    @SimpleFunction(description = "")
    public String GifToString() {
		// Every call writes to the same file in the external storage root, overwriting the
		// previous frame.
		String mPath =  Environment.getExternalStorageDirectory().toString() + File.separator + fileName;		
		try {
			// Any failure in this block, including bmps01 not yet filled, is logged, leaves
			// result01 unchanged, and the counter still advances.
			Bitmap thumb = bmps01[compteur];							
			File imageFile = new File(mPath);
			FileOutputStream outputStream = new FileOutputStream(imageFile);
			try {
				thumb.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
				outputStream.flush();
			} finally {
				// Closing sits in finally so the stream is released even when compress or flush
				// throws.
				outputStream.close();
			}
			result01=imageFile.toString();
		}catch (Throwable e) {
            Log.e(LOG_TAG, e.getMessage(), e);
        }
		// With NB_FRAMES 14, successive calls write frames 0 through 13 and then start again at 0.
		compteur++;		
		if (compteur>=NB_FRAMES) compteur=0;
		return result01;
	}


	
	@SimpleFunction(description = "")
    public void StopAnimation() {
        // Acts only on the animation from the most recent CustomGifHorizontal call.
        animation.stop();
    }
    

    @SimpleFunction(description = "")
    public void RunAnimation() {
        animation.start();
    }


    /**
     * Returns null when the asset cannot be opened, which the callers treat as no image.
     */
    public static Bitmap getBitmapFromAsset(Context context, String filePath) {
		AssetManager assetManager = context.getAssets();
		InputStream istr;
		Bitmap bitmap = null;
		try {
		    istr = assetManager.open(filePath);
		    bitmap = BitmapFactory.decodeStream(istr);
		    istr.close();
		} catch (IOException e) {
		}
		return bitmap;
    }
	
    

    /**
     * Each setter affects only frames cut after it is set; frames already built keep their old
     * geometry.
     */
    @DesignerProperty(defaultValue = "85", editorType = "integer")
    @SimpleProperty( description = "Scaled picture in Toast")
    public void Frame_W(int data) {
		FRAME_W = data;
	}
   
    @DesignerProperty(defaultValue = "121", editorType = "integer")
    @SimpleProperty( description = "CornerRadius of Toast")
    public void Frame_H(int data) {
		FRAME_H = data;
    }
    

    /**
     * Also sets the wrap point of GifToString's counter and the size of the frame arrays.
     */
    @DesignerProperty(defaultValue = "14", editorType = "integer")
    @SimpleProperty( description = "Margin Height of Toast")
    public void Nb_Frames(int data) {
		NB_FRAMES = data;
    }
    
    @DesignerProperty(defaultValue = "5", editorType = "integer")
    @SimpleProperty( description = "Margin Height of Toast")
    public void Count_Cols(int data) {
		COUNT_COLS = data;
    }
    

   @DesignerProperty(defaultValue = "3", editorType = "integer")
    @SimpleProperty( description = "Margin Height of Toast")
    public void Count_Rows(int data) {
		COUNT_ROWS = data;
    }
    
    @DesignerProperty(defaultValue = "200", editorType = "integer")
    @SimpleProperty( description = "Margin Height of Toast")
    public void Frame_Duration(int data) {
		FRAME_DURATION = data;
    }
    

    @DesignerProperty(defaultValue = "1", editorType = "integer")
    @SimpleProperty( description = "Margin Height of Toast")
    public void Scale_Factor(int data) {
		SCALE_FACTOR = data;
    }
  
}
