package velverix.context.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that plays an animated GIF given as bytes, looping, from the moment it is set.
 */
public class AnimatedGifImageView extends ImageView {

    public enum ScaleMode {
        STREACH_TO_FIT
    }

    private Movie movie;
    private long start;

    public AnimatedGifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAnimatedGif(byte[] gifBytes, ScaleMode mode) {
        movie = Movie.decodeByteArray(gifBytes, 0, gifBytes.length);
        start = SystemClock.uptimeMillis();
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (movie == null || movie.width() <= 0 || movie.height() <= 0) {
            super.onDraw(canvas);
            return;
        }
        int duration = movie.duration() > 0 ? movie.duration() : 1000;
        movie.setTime((int) ((SystemClock.uptimeMillis() - start) % duration));
        canvas.save();
        canvas.scale(getWidth() / (float) movie.width(), getHeight() / (float) movie.height());
        movie.draw(canvas, 0, 0);
        canvas.restore();
        invalidate();
    }
}
