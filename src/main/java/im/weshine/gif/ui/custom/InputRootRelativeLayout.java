/*
 * Tracks whether the soft keyboard is showing and, when asked, shifts one child view up so that it
 * stays above the keyboard. A global layout listener, added on attach and removed on detach,
 * compares the window's visible height with the layout's first measured height. A visible share
 * under 80% counts as "shown". setMoveView or setMoveView2 registers the child and, after the next
 * layout pass, records its original edges. Those edges are the base for every shift, both up and
 * back. Listeners are told only when the shown state flips.
 */
package im.weshine.gif.ui.custom;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

/**
 *	判断输入法状态变化的RelativeLayout
 */
public class InputRootRelativeLayout extends RelativeLayout {

	/**
	 * Holds left, top, right and bottom of moveView, filled by the runnable posted in
	 * setMoveView2.
	 */
	private final int[] originalRect = new int[4];
	private View moveView;
	private boolean isCenterMove = false;
	/**
	 * Captured once, on the first layout callback, and treated as the keyboard-free height from
	 * then on.
	 */
	private int originalHeight;

	private boolean isKeyboardShown;

	private OnKeyBoardChangeListener keyBoardListener;

	private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

	public interface OnKeyBoardChangeListener {

		void onKeyboardChanged(boolean shown, int currentHeight, int originalHeight);
	}

	public InputRootRelativeLayout(Context context) {
		super(context);
	}

	public InputRootRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public InputRootRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public InputRootRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	/**
	 * 要移动布局的View
	 *
	 * @param view 特指当输入法弹起时，底部距离屏幕的距离会等于输入法高度
	 */
	public void setMoveView(View view) {
		setMoveView2(view,false);
	}

	/**
	 * 要移动的view的布局会根据isCenter的值而有所区别：
	 * </br>
	 * <li>true:当键盘显示时，布局会向上移动一半键盘的高度，当键盘消失时，布局会恢复原位</li>
	 * <li>false:当键盘显示时，布局会向上移动键盘的高度，当键盘消失时，布局会恢复原位</li>
	 * @param view
	 * @param isCenter
	 */
	public void setMoveView2(View view,boolean isCenter){
		moveView = view;
		isCenterMove = isCenter;
		// The capture is posted so the child's edges are read after layout has given them values.
		post(new Runnable() {
			@Override
			public void run()
			{
				originalRect[0] = moveView.getLeft();
				originalRect[1] = moveView.getTop();
				originalRect[2] = moveView.getRight();
				originalRect[3] = moveView.getBottom();
			}
		});
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

		// The listener is built once and reused, so a detach and re-attach registers the same
		// object that onDetachedFromWindow removes.
		if (layoutListener == null) {
			layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					Rect r = new Rect();
					getWindowVisibleDisplayFrame(r);

					// This is the height of the visible frame, not its bottom coordinate.
					int visibleBottom = r.bottom  - r.top;

					if (originalHeight <= 0) {
						originalHeight = getHeight();
					}

					final int keyboardHeight = originalHeight - visibleBottom;
					// The double cast avoids integer division, which would make every ratio 0 and
					// always report "shown". For example, 1200 visible of 2000 gives 0.6, which is
					// shown with a keyboardHeight of 800.
					boolean isShown = (double) visibleBottom / originalHeight < 0.8;

					// The view moves only when its bottom is below the visible area, or back when
					// the keyboard has just closed.
					if (moveView != null && (moveView.getBottom() > visibleBottom || isKeyboardShown && !isShown))
					{

						// With an original bottom of 1900, a view height of 100 and a
						// keyboardHeight of 800, the centered mode shifts by 400 to a top of 1400
						// and a bottom of 1500. The full mode shifts by 800 to a top of 1000 and a
						// bottom of 1100. The current height is kept in both cases.
						if (isShown)
						{

							int offset;
							if(isCenterMove){
								offset = keyboardHeight/2;
							}else{
								offset = keyboardHeight;
							}

							int top = originalRect[3] - offset - moveView.getBottom() + moveView.getTop();
							moveView.layout(originalRect[0], top, originalRect[2], originalRect[3]-offset);
						} else
						{
							// Restores the recorded bottom and keeps the view's current height,
							// undoing the shift.
							int top = originalRect[3] - moveView.getBottom() + moveView.getTop();
							moveView.layout(originalRect[0], top, originalRect[2], originalRect[3]);
						}
					}

					if (isShown != isKeyboardShown && keyBoardListener != null) {
						keyBoardListener.onKeyboardChanged(isShown, visibleBottom, originalHeight);
					}
					// Updated after the notify check, so the comparison above sees the previous
					// state.
					isKeyboardShown = isShown;
				}
			};
		}

		getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
	}

	@Override
	protected void onDetachedFromWindow() {
		if(layoutListener != null){
			getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
		}
		super.onDetachedFromWindow();
	}

	public void setOnKeyBoardChangeListener(OnKeyBoardChangeListener listener) {
		keyBoardListener = listener;
	}
}
