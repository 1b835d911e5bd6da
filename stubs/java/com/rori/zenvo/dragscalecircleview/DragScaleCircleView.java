// Stand-in for DragScaleCircleView (com.rori.zenvo.dragscalecircleview.DragScaleCircleView): an image with the circle it cuts out.
package com.rori.zenvo.dragscalecircleview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class DragScaleCircleView extends ImageView {

    private final Paint mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public DragScaleCircleView(Context context) {
        this(context, null);
    }

    public DragScaleCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mCirclePaint.setStyle(Paint.Style.STROKE);
        mCirclePaint.setColor(Color.WHITE);
        mCirclePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    /**
     * Outlines, over the shown image, the circle that getCroppedCircleBitmap cuts out.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getDrawable() != null) {
            RectF shown = new RectF(getDrawable().getBounds());
            getImageMatrix().mapRect(shown);
            shown.offset(getPaddingLeft(), getPaddingTop());
            canvas.drawCircle(shown.centerX(), shown.centerY(), Math.min(shown.width(), shown.height()) / 2, mCirclePaint);
        }
    }

    /**
     * The largest circle centred in the shown bitmap, on a transparent square as wide as the circle.
     */
    public Bitmap getCroppedCircleBitmap() {
        // In this stub the cut is always the largest circle centred in the bitmap, because the
        // view has no touch handling. The library instead crops the circle that the user dragged
        // and scaled.
        Bitmap source = ((BitmapDrawable) getDrawable()).getBitmap();
        int size = Math.min(source.getWidth(), source.getHeight());
        BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Matrix matrix = new Matrix();
        matrix.setTranslate(-(source.getWidth() - size) / 2f, -(source.getHeight() - size) / 2f);
        shader.setLocalMatrix(matrix);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(shader);
        Bitmap cropped = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        new Canvas(cropped).drawCircle(size / 2f, size / 2f, size / 2f, paint);
        return cropped;
    }
}
