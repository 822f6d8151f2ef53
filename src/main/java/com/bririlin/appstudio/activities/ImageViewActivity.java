package com.bririlin.appstudio.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.bririlin.appstudio.AppStudioCore;
import com.bririlin.appstudio.core.R;
import com.bririlin.appstudio.util.GetOnlineImagesTask;

/**
 * Activity that allows an image to be zoomed.  It also supports scrolling and pinching.
 * 
 */
public class ImageViewActivity extends AppStudioActivity  implements View.OnTouchListener {
    
    /** Key for the String extra indicating the path to the image. **/
    public static final String EXTRA_STRING_IMAGE_PATH = "com.bririlin.appstudio.activities.ImageViewActivity.IMAGE_PATH_KEY";

    public static final float MIN_SCALE = 0.2f;
    public static final float MAX_SCALE = 1.0f;

    Matrix matrix = new Matrix();

    Matrix savedMatrix = new Matrix();

    // we can be in one of these 3 states
    static final int NONE = 0;
    static final int DRAG = 1;
    static final int ZOOM = 2;
    
    int mode = NONE;

    // remember some things for zooming
    PointF start = new PointF(); // used by pan/scroll to store start point
    PointF mid = new PointF(); // used by pinch zoom to store the midpoint
    float oldDist = 1f; // used by pinch zoom, oldDist

    // The image being displayed
    private Bitmap bitmap;
    
    /** 
     * Default sample size, this is used so that the image can be scaled by default to be more
     * appropriate to the display area 
     */ 
    private int mDefaultSampleSize = 0;
    
    /**
     * Help method to retrieve the image from a file path or a URL
     */
    public void loadImage(final Rect layoutRect) {
        // retrieve the path to the image
        String imagePath = getIntent().getStringExtra(EXTRA_STRING_IMAGE_PATH);
        if (imagePath != null && !"".equals(imagePath)) {
            // path specified over http
            if (imagePath.startsWith("http://") || imagePath.startsWith("https://")) {
                // The bitmap is set on the UI thread once the download completes; a null result
                // leads to the unavailable message.
                GetOnlineImagesTask task = new GetOnlineImagesTask() {
                    @Override
                    protected void onPostExecute(Bitmap result) {
                        super.onPostExecute(result);
                        bitmap = result;
                        loadBitmap(layoutRect);
                    };
                };
                task.execute(imagePath);
            } else {
                try {
                    // Attempt to pre-emptively resize the image being viewed so that it doesn't drastically exceed
                    // the size of the activity itself.
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // The first decode reads only the bounds, so outWidth is known without
                    // allocating pixels.
                    options.inJustDecodeBounds = true;
                    bitmap = BitmapFactory.decodeFile(imagePath, options);
                    
                    // Now determine if it is significantly bigger and if it is use the sample size.
                    options.inJustDecodeBounds = false;
                    // An image more than twice the device width is decoded at half size; for
                    // example a 3000 pixel wide image on a 1280 pixel wide device uses sample size
                    // 2.
                    if (options.outWidth > (AppStudioCore.getInstance().getDeviceWidth() * 2)) {
                        options.inSampleSize = 2;
                        mDefaultSampleSize = 2;
                    }
                    bitmap = BitmapFactory.decodeFile(imagePath, options);
                } catch (OutOfMemoryError exc) {                    
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // if out of memory, add two to the sample size
                    options.inSampleSize = mDefaultSampleSize + 2;
                    try {
                        bitmap = BitmapFactory.decodeFile(imagePath, options);
                    } catch (OutOfMemoryError tiExcuse) {
                        // if still out of memory, show an alert
                        new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert)
                                         .setTitle(R.string.warning)
                                         .setMessage(R.string.image_cannot_loaded)
                                         .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface iDialog,
                                                                           int iWhich) {
                                                ImageViewActivity.this.finish();
                                            }
                                         }).show();
                        // The alert's button finishes the activity.
                        return;
                    }
                }
                // If a decode returned no bitmap, loadBitmap reports the image as unavailable and
                // finishes.
                loadBitmap(layoutRect);
            }
        } else {
            showUnavailableMessage();
        }
    }
    
    public void loadBitmap(final Rect layoutRect) {
        // if image found
        if (bitmap != null) {
            ImageView image = (ImageView) findViewById(R.id.image_view_image);
            Rect srcRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());                
            // Fits the whole bitmap centred inside the layout area while keeping its aspect ratio.
            matrix.setRectToRect(new RectF(srcRect), new RectF(layoutRect), Matrix.ScaleToFit.CENTER);
            image.setImageMatrix(matrix);
            image.setImageBitmap(bitmap);
            image.setOnTouchListener(this);
        } else {
            showUnavailableMessage();
        }
    }
    
    public void showUnavailableMessage() {        
        Toast.makeText(this, R.string.zoomable_image_not_available, Toast.LENGTH_SHORT).show();
        finish();
    }
    
    @Override
    protected void onCreate(Bundle iSavedInstanceState) {
        super.onCreate(iSavedInstanceState);   
        setContentView(R.layout.image_view);        
    }
    
    @Override
    protected void onPostCreate(Bundle iSavedInstanceState) {
        super.onPostCreate(iSavedInstanceState);
        ViewGroup layout = (ViewGroup) findViewById(R.id.image_view_layout);
        DisplayMetrics outMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        // The right and bottom edges are the full display size, so the fit area runs from the
        // layout's top left corner to the screen edges.
        Rect layoutRect = new Rect(layout.getLeft(), layout.getTop(), outMetrics.widthPixels, outMetrics.heightPixels);
        loadImage(layoutRect);
    }
    
    public boolean onTouch(View iTouchedView, MotionEvent iEvent) {
        ImageView view = (ImageView) iTouchedView;

        switch (iEvent.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // The matrix at touch down is saved; every move rebuilds from it, so offsets are
                // measured from the gesture start rather than accumulated.
                savedMatrix.set(matrix);
                start.set(iEvent.getX(), iEvent.getY());
                mode = DRAG;
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                oldDist = spacing(iEvent);

                // Finger spacing of 10 pixels or less is ignored, as the zoom ratio would be
                // unstable with so small a distance.
                if (oldDist > 10f) {
                    savedMatrix.set(matrix);
                    midPoint(mid, iEvent);
                    mode = ZOOM;
                }

                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                mode = NONE;
                break;

            case MotionEvent.ACTION_MOVE:
                if (mode == DRAG) {
                    matrix.set(savedMatrix);
                    final float matrixValues[] = new float[9];
                    matrix.getValues(matrixValues);
                    
                    // Make boundary adjustments so that the image is never dragged outside a particular area.
                    float modifier = 50f;
                    float yTrans = matrixValues[Matrix.MTRANS_Y];
                    float xTrans = matrixValues[Matrix.MTRANS_X];
                    float scale = matrixValues[Matrix.MSCALE_X];
                    
                    // Calculate image height and width 
                    float imageHeight = bitmap.getHeight() * scale;
                    float imageWidth = bitmap.getWidth() * scale;                    
                    
                    // Difference from the last recorded x,y point
                    float dx = iEvent.getX() - start.x;
                    float dy = iEvent.getY() - start.y;
                    
                    // Potential x,y points where we are attempting to drag to.
                    float tx = xTrans + dx;
                    float ty = yTrans + dy;
                    
                    // Perform various checks to ensure that the location where we are dragging to is acceptable.
                    if (tx < 0 - imageWidth + modifier) {
                        dx = 0 - (xTrans + imageWidth - modifier);
                    } else if (tx > view.getWidth() - modifier) {
                        dx = view.getWidth() - xTrans - modifier;
                    }
                    
                    if (ty > view.getHeight() - modifier) {
                        dy = view.getHeight() - yTrans - modifier;
                    } else if (ty < 0 - imageHeight + modifier) {
                        dy = 0 - (yTrans + imageHeight - modifier);
                    }  
                    matrix.postTranslate(dx, dy);                    
                } 
                else if (mode == ZOOM) {
                    float newDist = spacing(iEvent);

                    if (newDist > 10f) {
                        matrix.set(savedMatrix);

                        // Ratio of current to starting spacing; 200 pixels apart from 100 gives a
                        // scale of 2 about the finger midpoint.
                        float tScale = newDist / oldDist;
                        final float matrixValues[] = new float[9];
                        matrix.getValues(matrixValues);                   
                        float scale = matrixValues[Matrix.MSCALE_X];
                        // If we are below the minimum scale and we are attempting to grow, then proceed, if we are
                        // higher than the maximum, then allow the user to shrink  
                        if ((scale < MAX_SCALE && scale > MIN_SCALE) 
                            || (scale >= MAX_SCALE && tScale < 1) 
                            || (scale <= MIN_SCALE && tScale > 1)) {
                            matrix.postScale(tScale, tScale, mid.x, mid.y);
                        }
                    }
                }

                break;
        }
        
        view.setImageMatrix(matrix);
        // Always consumes the event so all later touch events of the gesture reach this listener.
        return true;
    }
    
    /** Determine the space between the first two fingers */
    private float spacing(MotionEvent event) {
        // Needs at least two pointers, so it is only called for pointer down and zoom moves.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);

        return (float) Math.sqrt(x * x + y * y);
    }

    /** Calculate the mid point of the first two fingers */
    private void midPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);

        point.set(x / 2, y / 2);
    }

}
