/*
 * Feeds underlined partner titles from PartnerItem records into an Android adapter view, aligning
 * each cell by its column. setItems must supply the Context that getView inflates with and reads
 * orientation from. setTextSize optionally scales cells inflated after it is called.
 */
package app.gdpr.partner;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.common.gdpr.R;

import java.util.ArrayList;
import java.util.List;

import view.scale.ViewScaler;

public class PartnerAdapter extends BaseAdapter {

    /**
     * The adapter's own list: setItems clears it and copies entries in, rather than keeping the
     * caller's list.
     */
    private List<PartnerItem> items = new ArrayList<>();
    private Context context;
    /**
     * A null value means no scaling is applied.
     */
    private Float scaleRatio;

    public void setTextSize(float ratio) {
        scaleRatio = ratio;
    }

    /**
     * A null list leaves the adapter empty, and the change is announced either way.
     */
    public void setItems(List<PartnerItem> pItems, Context pContext) {
        items.clear();
        this.context = pContext;
        if (pItems != null) {
            items.addAll(pItems);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * getItem and getItemId expose no entry: every position reports null and 0.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // The underline and scaling are applied only when a cell is first inflated, so a later
        // setTextSize leaves recycled cells unscaled.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.gdpr_partner_item_layout, null);
            holder.textView = convertView.findViewById(R.id.grid_item);
            holder.textView.setPaintFlags(holder.textView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            convertView.setTag(holder);
            if (scaleRatio != null) {
                ViewScaler.scaleView(scaleRatio, holder.textView);
            }
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // First column aligns left, last column right: 3 columns in portrait, 5 otherwise
        boolean isLeft = position %3 == 0;
        boolean isRight = position %3 == 2;
        // For example, position 7 gives 7%3=1 in portrait and 7%5=2 otherwise, so it is centred
        // both ways. Position 9 gives 9%5=4 and aligns right outside portrait.
        if (context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
            isLeft = position %5 == 0;
            isRight = position %5 == 4;
        }
        if (isLeft) {
            holder.textView.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
        } else if (isRight) {
            holder.textView.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
        } else {
            holder.textView.setGravity(Gravity.CENTER);
        }
        holder.textView.setText(items.get(position).getTitle());
        return convertView;
    }

    class ViewHolder {
        public TextView textView;
    }

    public static class PartnerItem {
        private String code;
        private String title;


        public String getTitle() {
            return title;
        }

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public void setTitle(String title) {
            this.title = title;
        }


    }
}
