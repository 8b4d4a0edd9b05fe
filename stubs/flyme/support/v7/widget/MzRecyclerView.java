// Stand-in for the list view of Flyme's AppCompat fork (flyme.support.v7.widget.MzRecyclerView): an androidx
// RecyclerView with an item click listener (o) and an over-scroll switch.
package flyme.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class MzRecyclerView extends RecyclerView {

    /** Item click listener: the list, the item view, its adapter position and the adapter's id for it. */
    public interface o {
        void c(RecyclerView parent, View view, int position, long id);
    }

    private o itemClickListener;

    private final View.OnClickListener itemClick = view -> {
        int position = getChildAdapterPosition(view);
        if (itemClickListener != null && position != NO_POSITION) {
            itemClickListener.c(this, view, position, getAdapter().getItemId(position));
        }
    };

    public MzRecyclerView(Context context) {
        this(context, null);
    }

    public MzRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MzRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Item views that have no click handler of their own report clicks to the item click listener.
        addOnChildAttachStateChangeListener(new OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(@NonNull View view) {
                if (!view.hasOnClickListeners()) {
                    view.setOnClickListener(itemClick);
                }
            }

            @Override
            public void onChildViewDetachedFromWindow(@NonNull View view) {
            }
        });
    }

    public void setOnItemClickListener(o listener) {
        itemClickListener = listener;
    }

    public void setOverScrollEnable(boolean enable) {
        setOverScrollMode(enable ? OVER_SCROLL_ALWAYS : OVER_SCROLL_NEVER);
    }
}
