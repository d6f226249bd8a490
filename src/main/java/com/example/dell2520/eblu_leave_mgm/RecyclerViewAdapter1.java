/*
 * Binds a list of GetDataAdapter1 items to menu_list_item rows, each showing a name, price and id
 * plus a rank_id toggle that reads "+" or "-". Tapping rank_id reports the row's adapter position
 * to the listener registered with setOnItemClickListener1. The caller can then call changeImage to
 * set that item's flag to true and redraw the row with "-". The constructor keeps the caller's
 * list itself, so outside changes to it need a notify call before they show.
 */
package com.example.dell2520.eblu_leave_mgm;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

public class RecyclerViewAdapter1 extends RecyclerView.Adapter<RecyclerViewAdapter1.ViewHolder> {
    private OnItemClickListener1 mListener1;
    public interface OnItemClickListener1 {
        void onDetailClick1(int position);
    }

    /**
     * Each ViewHolder captures the listener when it is created, so it must be set before rows are
     * first made; holders created earlier keep a null listener and ignore taps.
     */
    public void setOnItemClickListener1(OnItemClickListener1 listener){mListener1 = listener;}
    List<GetDataAdapter1> getDataAdapter;
    Context context;
    public RecyclerViewAdapter1(List<GetDataAdapter1> getDataAdapter1, Context context) {
        super();
        this.getDataAdapter = getDataAdapter1;
        this.context = context;
    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.menu_list_item, parent, false);
        return new ViewHolder(v,mListener1);
    }
    @Override
    public void onBindViewHolder(ViewHolder Viewholder, int position) {

        GetDataAdapter1 getDataAdapter1 =  getDataAdapter.get(position);

        Viewholder.name.setText(getDataAdapter1.getMenuName());
        Viewholder.mobile.setText(getDataAdapter1.getMenuPrice());
        Viewholder.id.setText(getDataAdapter1.getMenuId());
        // rank_id is set from the item's flag on every bind, so a recycled view does not keep the
        // previous row's symbol.
        if (getDataAdapter.get(position).isImageChanged()) {
            Viewholder.rank_id.setText("-");
        } else {
            Viewholder.rank_id.setText("+");
        }
    }

    @Override
    public int getItemCount() {

        return getDataAdapter.size();
    }
    /**
     * Only ever sets the flag to true; notifyItemChanged rebinds just that row, which then shows
     * "-".
     */
    public void changeImage(int position) {
        getDataAdapter.get(position).setImageChanged(true);
        notifyItemChanged(position);
    }

    class ViewHolder extends RecyclerView.ViewHolder  {
        public TextView id,mobile,name,rank_id;

        public ViewHolder(View itemView,final OnItemClickListener1 listener1) {
            super(itemView);
            rank_id=itemView.findViewById(R.id.rank_id);
            name = itemView.findViewById(R.id.name);
            mobile = itemView.findViewById(R.id.mobile) ;
            id = itemView.findViewById(R.id.id);
            rank_id.setOnClickListener(new View.OnClickListener() {
                                        public void onClick(View v) {
                                            if(listener1 != null){
                                                // The position is read when the tap happens, not at
                                                // bind, so it stays right after inserts or removals;
                                                // NO_POSITION during a pending layout skips the
                                                // callback.
                                                int position = getAdapterPosition();
                                                if(position != RecyclerView.NO_POSITION){
                                                    listener1.onDetailClick1(position);
                                                }

                                            }
                                        }
                                    }
            );
        }
    }
}
