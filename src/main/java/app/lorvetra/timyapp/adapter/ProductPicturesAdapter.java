/*
 * Pages through product images from a JSON array of URL strings and loads each one with Picasso.
 * The user can pinch an image to zoom it and drag it. Each image's touch listener passes every
 * MotionEvent to viewTransformation, a NONE/DRAG/ZOOM state machine whose gesture state lives in
 * adapter fields shared by all pages. Zoom follows the change in spacing between two fingers and
 * is capped at 2.5. A drag moves the view only while its scale differs from the snapshot taken at
 * each event, and the new position is clamped to a fixed pixel box.
 */
package app.lorvetra.timyapp.adapter;

import android.content.Context;
import android.graphics.PointF;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import app.lorvetra.timyapp.R;

import com.google.gson.JsonArray;
import com.squareup.picasso.Picasso;

public class ProductPicturesAdapter extends PagerAdapter {


    /**
     * Bounds for the zoom factor and for the dragged view's position: x and y both stay within
     * -200..1200 pixels.
     */
    private static final float MAX_ZOOM = 2.5f;
    private static final float MIN_X = -200.0f;
    private static final float MAX_X = 1200.0f;
    private static final float MAX_Y = 1200.0f;
    private static final float MIN_Y = -200.0f;
    Context context;
    /**
     * Image of the page instantiated most recently; each instantiateItem call overwrites it, and
     * viewTransformation reads it for the snapshot.
     */
    ImageView imageView;
    float originalXCoOrdinate, originalYCoOrdinate;
    float originalScaleX;
    float originalScaleY;

    private boolean isOutSide, isZoomAndRotate, isZoomingIn;

    float[] lastEvent = null;
    private float xCoOrdinate;
    private float yCoOrdinate;
    float d = 0f;
    float newRot = 0f;
    /**
     * Gesture state: DRAG after the first finger goes down, ZOOM after a second finger lands more
     * than 10 px from the first, NONE after a finger lifts or the touch leaves.
     */
    private int mode = NONE;
    private PointF start = new PointF();
    private PointF mid = new PointF();
    float oldDist = 1f;


    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int ZOOM = 2;

    private final JsonArray imagesLink;


    public ProductPicturesAdapter(Context context, JsonArray imagesLink) {
        this.context = context;
        this.imagesLink = imagesLink;
    }


    @Override
    public int getCount() {
        // A null array gives zero pages.
        return imagesLink == null ? 0 : imagesLink.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {

        View view = LayoutInflater.from(container.getContext())
                .inflate(R.layout.product_pictures_item, container, false);
        imageView = view.findViewById(R.id.image_product);

        Log.i("test-picture", "viewTransformation: originalX: " + imageView.getX() + "\toriginalY: " + imageView.getY());
        // Each array element must be a JSON string holding an image URL.
        Picasso.get().load(imagesLink.get(position).getAsString()).into(imageView);

        imageView.setOnTouchListener((touchedView, motionEvent) -> {
            // Returning true claims the whole gesture for this image, and bringToFront draws the
            // image above its siblings while it moves.
            touchedView.bringToFront();
            viewTransformation(touchedView, motionEvent);
            return true;
        });


        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // instantiateItem returns the page view itself as its key, so an identity check matches a
        // view to its page.
        return view == object;
    }

    private void viewTransformation(View view, MotionEvent event) {
        // The scale and position snapshot is retaken on every event, before the switch, from the
        // imageView field.
        originalScaleX = imageView.getScaleX();
        originalScaleY = imageView.getScaleY();
        originalXCoOrdinate = imageView.getX();
        originalYCoOrdinate = imageView.getY();
        switch (event.getAction() & MotionEvent.ACTION_MASK) {


            case MotionEvent.ACTION_DOWN:
                Log.i("test-picture", "viewTransformation: ACTION_DOWN");

                // Stores the offset between the view's position and the finger's screen position;
                // a view at x=50 with the finger at rawX=300 stores -250.
                xCoOrdinate = view.getX() - event.getRawX();
                yCoOrdinate = view.getY() - event.getRawY();
                start.set(event.getX(), event.getY());
                isOutSide = false;
                mode = DRAG;
                lastEvent = null;

                break;

            case MotionEvent.ACTION_OUTSIDE:
                Log.i("test-picture", "viewTransformation: ACTION_OUTSIDE");
                isOutSide = true;
                mode = NONE;
                lastEvent = null;
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                Log.i("test-picture", "viewTransformation: ACTION_POINTER_DOWN");
                oldDist = spacing(event);
                // Pointers 10 px apart or closer don't start a zoom, so oldDist never becomes a
                // tiny divisor. lastEvent still records x0, x1, y0, y1 in that order.
                if (oldDist > 10f) {
                    midPoint(mid, event);
                    mode = ZOOM;
                }

                lastEvent = new float[4];
                lastEvent[0] = event.getX(0);
                lastEvent[1] = event.getX(1);
                lastEvent[2] = event.getY(0);
                lastEvent[3] = event.getY(1);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                Log.i("test-picture", "viewTransformation: ACTION_POINTER_UP");
                mode = NONE;
                lastEvent = null;
                break;

            case MotionEvent.ACTION_UP:
                Log.i("test-picture", "viewTransformation: ACTION_UP");
                isZoomAndRotate = false;


                // A view shrunk below the snapshot scale is animated back to it over 100 ms.
                if (view.getScaleX() < originalScaleX || view.getScaleY() < originalScaleY) {
                    view.animate().scaleX(originalScaleX).scaleY(originalScaleY).setDuration(100).start();
                }

                if (mode == DRAG) {
                    float dx = event.getX() - start.x;
                    float dy = event.getY() - start.y;
                }


                break;
            case MotionEvent.ACTION_MOVE:
                Log.i("test-picture", "viewTransformation: ACTION_MOVE: pointerCount: " + event.getPointerCount() + "\tmode: " + mode);

                if (mode == DRAG) {
                    boolean noChange = (view.getScaleX() == originalScaleX && view.getScaleY() == originalScaleY );
                    if (noChange) {

                    } else {

                        isZoomAndRotate = false;
                        // Continuing the drag example, a finger at rawX=400 gives x=150. Each axis
                        // is then clamped, so x=1500 becomes 1200, and a duration of 0 moves the
                        // view at once.
                        float x = event.getRawX() + xCoOrdinate;
                        float y = event.getRawY() + yCoOrdinate;
                        view.animate()
                                .x(Math.max(Math.min(MAX_X, x), MIN_X))
                                .y(Math.max(Math.min(MAX_Y, y), MIN_Y))
                                .setDuration(0)
                                .start();

                        Log.i("test-picture", "viewTransformation: X: " + view.getX() + "\tY: " + view.getY());

                    }

                }

                if (mode == ZOOM && event.getPointerCount() == 2) {
                    float newDist = spacing(event);
                    if (newDist > 10f) {
                        // The new scale is the current one times the spacing ratio. Spacing 100 to
                        // 120 at scale 1.0 gives 1.2, and 300 to 200 at 2.5 gives about 1.67;
                        // MAX_ZOOM is the only bound applied.
                        float scale = newDist / oldDist * view.getScaleX();
                        scale = Math.min(scale, MAX_ZOOM);
                        view.setScaleX(scale);
                        view.setScaleY(scale);
                        Log.i("test-picture", "viewTransformation: scale:" + scale);
                        // Pinching in while the scale is under 2 slides the view back to the
                        // snapshot position over 100 ms.
                        if (newDist < oldDist && scale < 2) {
                            view.animate().x(originalXCoOrdinate)
                                    .y(originalYCoOrdinate)
                                    .setDuration(100)
                                    .start();
                        }
                        // The next move scales from this spacing, not from the first one.
                        oldDist = newDist;
                    }
                }

                break;
        }

    }

    /**
     * Returns the distance between the first two pointers, truncated to a whole number; (0,0) and
     * (3,4) give 5. Callers need two pointers: a second pointer going down implies at least two,
     * and the ZOOM move checks the count.
     */
    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (int) Math.sqrt(x * x + y * y);
    }

    /**
     * Stores the average of the first two pointers' coordinates; (0,0) and (100,40) give (50,20).
     */
    private void midPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

}
