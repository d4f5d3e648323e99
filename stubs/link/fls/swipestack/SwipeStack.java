// Replacement for SwipeStack (link.fls.swipestack, not served here): shows the adapter's current
// item and follows the adapter's changes; a swipe either way moves on to the next item, without
// the animation.
package link.fls.swipestack;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.widget.Adapter;
import android.widget.FrameLayout;

public class SwipeStack extends FrameLayout {
    private Adapter adapter;
    private int position;
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            // Shown once the caller is done changing the data, as the original lays out later.
            post(SwipeStack.this::showCurrent);
        }
    };

    public SwipeStack(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Adapter getAdapter() {
        return adapter;
    }

    public void setAdapter(Adapter adapter) {
        if (this.adapter != null) this.adapter.unregisterDataSetObserver(observer);
        this.adapter = adapter;
        adapter.registerDataSetObserver(observer);
        position = 0;
        showCurrent();
    }

    public void swipeTopViewToRight() {
        // No swipe listener is told, where SwipeStack reports each swipe and an empty stack to its
        // listener.
        position++;
        showCurrent();
    }

    public void swipeTopViewToLeft() {
        position++;
        showCurrent();
    }

    public void resetStack() {
        position = 0;
        showCurrent();
    }

    private void showCurrent() {
        removeAllViews();
        if (adapter != null && position < adapter.getCount()) {
            // Only one item is shown, where SwipeStack lays several out stacked.
            addView(adapter.getView(position, null, this));
        }
    }
}
