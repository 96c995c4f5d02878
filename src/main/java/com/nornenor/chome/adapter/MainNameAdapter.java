/*
 * Shows a list of strings as item_main_name rows. A tap reports the row's current adapter position
 * to a single registered ButtonInterface. setDate swaps the list and redraws every row.
 */
package com.nornenor.chome.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.nornenor.chome.R;

import java.util.List;

/**
 * 首页功能名称列表, 点击一行回调 ButtonInterface.onclick(view, 位置).
 */
public class MainNameAdapter extends RecyclerView.Adapter<MainNameAdapter.ViewHolder> {

    private List<String> list;
    private ButtonInterface buttonInterface;

    public interface ButtonInterface {
        void onclick(View view, int position);
    }

    public MainNameAdapter(List<String> list) {
        this.list = list;
    }

    /**
     * Keeps the given list reference without copying it and refreshes every row; a null list shows
     * no rows.
     */
    public void setDate(List<String> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    /**
     * Only one listener is kept: setting another replaces it, and taps before any is set do
     * nothing.
     */
    public void buttonSetOnclick(ButtonInterface buttonInterface) {
        this.buttonInterface = buttonInterface;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_main_name, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        holder.tvName.setText(list.get(position));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (buttonInterface != null) {
                    // The position is read at tap time rather than at bind time, so a row that
                    // moved since binding reports where it is now. It is NO_POSITION (-1) while
                    // the row is being removed.
                    buttonInterface.onclick(v, holder.getBindingAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvName;

        ViewHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tv_name);
        }
    }
}
