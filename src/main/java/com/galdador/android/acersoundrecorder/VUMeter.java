/*
 * Draws a needle gauge whose angle follows the recorder's maximum amplitude. setRecorder triggers
 * the first draw, and while the recorder reports state 1 each onDraw schedules the next one 70 ms
 * later. Drawing therefore stops on its own once that state ends. onDraw uses both bitmaps loaded
 * in init, so vuMeterClear must only be called when the view will not be drawn again.
 */
package com.galdador.android.acersoundrecorder;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;

public class VUMeter extends View {

    Paint mPaint;
    private Bitmap mCenter, mPoint;
    Recorder mRecorder;
    float mCurrentAngle;
    Context mContext = null;

    public VUMeter(Context context) {
        super(context);
        init(context);
    }

    public VUMeter(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    void init(Context context) {
        mCenter = ((BitmapDrawable) getResources().getDrawable(R.drawable.mic_needle)).getBitmap();
        mPoint = ((BitmapDrawable) getResources().getDrawable(R.drawable.bg_needle)).getBitmap();

        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        mRecorder = null;
        mCurrentAngle = 0;
        mContext = context;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float angle = (float) (Math.PI * 1 / 8);
        if (mRecorder != null) {
            // Amplitude is scaled from a 16-bit range onto 11π/16 radians above the rest angle of
            // π/8. For example, 16384 gives π/8 + 11π/32 ≈ 1.47 rad, and the largest amplitude
            // lands near 13π/16, the cap below.
            angle += (float) (Math.PI * 11 / 16) * mRecorder.getMaxAmplitude() / 32768;
        }

        final float maxTheta = (float) (Math.PI * 13 / 16);

        // The needle jumps up at once but falls back gradually
        if (angle > mCurrentAngle) {
            mCurrentAngle = angle;
        } else {
            // The needle falls at most 0.18 rad per frame, about 2.6 rad per second at the 70 ms
            // redraw rate.
            mCurrentAngle = Math.max(angle, mCurrentAngle - 0.18f);
        }
        mCurrentAngle = Math.min(maxTheta, mCurrentAngle);
        
        // Outside state 1 the needle is held at rest whatever the amplitude.
        if (mRecorder == null || mRecorder.mState != 1)
        	mCurrentAngle = (float) (Math.PI * 1 / 8);

        float w = getWidth();
        float h = getHeight();
        float cx = w / 2;
        float cy = (h - 3.5f - 10f);

        float r = h * 8 / 10 ;
        float s = (float) Math.sin(mCurrentAngle);
        float c = (float) Math.cos(mCurrentAngle);
        float px = cx - r * c;
        float py = cy - r * s;
        
        Matrix matrix = new Matrix();
        matrix.reset();
        // This always equals r, because (px, py) lies r away from (cx, cy). The needle bitmap is
        // stretched vertically to that length and translated so its bottom centre sits on the
        // pivot.
        float pointLength = (float) Math.sqrt((cx - px) * (cx - px) + (cy - py) * (cy - py));
        float scaleY = pointLength / mPoint.getHeight();
        
        matrix.postScale(1f, scaleY);
        matrix.postTranslate(cx - mPoint.getWidth()/2, cy - mPoint.getHeight() * scaleY);

        if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
        	// Radians become degrees through a factor of 40 or 50 rather than 180/π, minus 90. At
        	// rest (π/8) that gives about -74° in landscape and -70° in portrait; at the cap it
        	// gives about 12° and 38°.
        	matrix.postRotate(mCurrentAngle * 40 - 90, cx, cy);
		}else{
			matrix.postRotate(mCurrentAngle * 50 - 90, cx, cy);
		}

        canvas.drawBitmap(mPoint, matrix, null);
        canvas.drawBitmap(mCenter, cx - mCenter.getWidth() / 2, cy - mCenter.getHeight() / 2, null);

        if (mRecorder != null && mRecorder.state() == 1) {
            postInvalidateDelayed(70);
        }
        System.gc();
    }

    public void setRecorder(Recorder recorder) {
        mRecorder = recorder;
        invalidate();
    }

    public void vuMeterClear(){
    	mCenter = null;
    	mPoint = null;
    }
}
