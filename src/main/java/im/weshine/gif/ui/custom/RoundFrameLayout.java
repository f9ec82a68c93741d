/*
 * Draws its children with each of the four corners rounded by its own radius. The constructor
 * reads the radii from RoundFrameLayout styleable attributes. dispatchDraw renders the children
 * into an offscreen layer and then erases each corner with a DST_OUT paint before the layer is
 * composited. Each corner helper builds a path covering the square corner minus its quarter
 * circle, so only the part outside the arc becomes transparent.
 */
package im.weshine.gif.ui.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import im.weshine.gif.R;

/**
 *	可选4个角角度的圆角FraemLayout
 */
public class RoundFrameLayout extends FrameLayout {

	private float topLeftRadius;
	private float topRightRadius;
	private float bottomLeftRadius;
	private float bottomRightRadius;

	private Paint clearPaint;
	private Paint layerPaint;

	public RoundFrameLayout(Context context) {
		this(context,null);
	}

	public RoundFrameLayout(Context context, AttributeSet attrs) {
		this(context, attrs,0);
	}

	public RoundFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		if(attrs != null){
			// Styleable index 2 gives a shared radius, which is the default for indices 0, 1, 3
			// and 4. Those four each set one corner. Without attributes, all four stay 0 and
			// nothing is rounded.
			TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.RoundFrameLayout);
			float radius = array.getDimension(2,0);
			topLeftRadius = array.getDimension(3,radius);
			topRightRadius = array.getDimension(4,radius);
			bottomLeftRadius = array.getDimension(0,radius);
			bottomRightRadius = array.getDimension(1,radius);
			array.recycle();
		}

		clearPaint = new Paint();
		// DST_OUT uses only the source alpha, keeping destination × (1 − source alpha). The opaque
		// colour therefore erases fully, and its RGB has no effect.
		clearPaint.setColor(0xFFFFFFFF);
		clearPaint.setAntiAlias(true);
		clearPaint.setStyle(Paint.Style.FILL);
		clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

		layerPaint = new Paint();
		layerPaint.setXfermode(null);
	}

	@Override
	protected void dispatchDraw(Canvas canvas)
	{

		// The offscreen layer limits the erasing to the children's pixels. Drawing on the shared
		// canvas would clear whatever was already drawn beneath this view.
		canvas.saveLayer(new RectF(0f,0f,(float)canvas.getWidth(),(float)canvas.getHeight()),layerPaint,Canvas.ALL_SAVE_FLAG);

		super.dispatchDraw(canvas);

		drawTopLeftCorner(canvas);
		drawTopRightCorner(canvas);
		drawBottomLeftCorner(canvas);
		drawBottomRightCorner(canvas);

		canvas.restore();
	}

	private void drawTopLeftCorner(Canvas canvas){
		// A radius of 0 or less skips the corner.
		if(topLeftRadius > 0)
		{

			Path path = new Path();

			path.moveTo(0,topLeftRadius);
			path.lineTo(0,0);
			path.lineTo(topLeftRadius,0);
			// With a radius of 20, the arc's circle is centred at (20,20). It starts at -90°,
			// which is (20,0), where the path already stands, and sweeps back to 180°, which is
			// (0,20). Closing the path leaves the sliver between the arc and the corner point.
			path.arcTo(new RectF(0,0,topLeftRadius*2f,topLeftRadius*2f),-90f,-90f);
			path.close();

			canvas.drawPath(path,clearPaint);

		}
	}

	private void drawTopRightCorner(Canvas canvas){
		if(topRightRadius>0)
		{

			final int w = getWidth();

			Path path = new Path();

			path.moveTo(w - topRightRadius,0);
			path.lineTo(w,0);
			path.lineTo(w, topRightRadius);
			// The circle is centred at (w−r, r). The arc runs from 0°, which is (w, r),
			// counter-clockwise to (w−r, 0).
			path.arcTo(new RectF(w-topRightRadius*2f,0,w, topRightRadius*2f),0f,-90f);
			path.close();

			canvas.drawPath(path,clearPaint);
		}
	}

	private void drawBottomLeftCorner(Canvas canvas){
		if(bottomLeftRadius > 0)
		{

			final int h = getHeight();

			Path path = new Path();

			path.moveTo(0,h- bottomLeftRadius);
			path.lineTo(0,h);
			path.lineTo(bottomLeftRadius,h);
			// The circle is centred at (r, h−r). The arc runs from 90°, which is (r, h), clockwise
			// to (0, h−r).
			path.arcTo(new RectF(0,h- bottomLeftRadius*2f,bottomLeftRadius*2f,h),90f,90f);
			path.close();

			canvas.drawPath(path,clearPaint);

		}
	}

	private void drawBottomRightCorner(Canvas canvas){
		if(bottomRightRadius>0){

			final int h = getHeight();
			final int w = getWidth();

			Path path = new Path();

			path.moveTo(w-bottomRightRadius,h);
			path.lineTo(w,h);
			path.lineTo(w,h- bottomRightRadius);
			// The circle is centred at (w−r, h−r). The arc runs from 0°, which is (w, h−r), to
			// 90°, which is (w−r, h).
			path.arcTo(new RectF(w-bottomRightRadius*2f,h-bottomRightRadius*2f,w,h),0,90f);
			path.close();

			canvas.drawPath(path,clearPaint);
		}
	}

}
