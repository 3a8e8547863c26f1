/*
 * Shows saved addresses as rows, each with a checkbox, and keeps one address selected. Checking a
 * row clears the model flag of the last checked position, rebinds that row, and records the new
 * address id and position. The checked state is kept in each AddressModel, so a recycled row shows
 * the right state when it is bound again.
 */
package com.lorratra.supermarket.Adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lorratra.supermarket.Models.AddressModel;
import com.lorratra.supermarket.R;

import java.util.ArrayList;

public class AddressAdapter extends RecyclerView.Adapter<AddressAdapter.ViewHolder> {
    /**
     * Holds the id of the most recently checked address. It stays empty until a row is checked and
     * is not cleared when that row is unchecked.
     */
    String sel_address_id="";
    Context context;
    ArrayList<AddressModel> model;
    /**
     * Starts at 0. For example, a first check on row 2 sets row 0's flag false and rebinds row 0,
     * then records 2 and sets row 2's flag true.
     */
    int select_last_pos;

    public AddressAdapter(Context context, ArrayList<AddressModel> model) {
        this.context = context;
        this.model = model;
    }

    @NonNull
    @Override
    public AddressAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {

        // create a view object

        View view = LayoutInflater.from(context).inflate(R.layout.adapter_address_radio_item, viewGroup, false);

        return new AddressAdapter.ViewHolder(view);
    }

    // bind the values

    @Override
    public void onBindViewHolder(@NonNull final AddressAdapter.ViewHolder viewHolder, final int i) {

//set or load value with the help of model
        viewHolder.tv_house_detail.setText(model.get(viewHolder.getAdapterPosition()).getHousedetails() + " ,");
        // Every field except the pincode gets a trailing " ,", so the row reads as one
        // comma-separated address.
        viewHolder.tv_area.setText(model.get(viewHolder.getAdapterPosition()).getArea() + " ,");
        viewHolder.tv_district.setText(model.get(viewHolder.getAdapterPosition()).getDistrict() + " ,");
        viewHolder.tv_landmark.setText(model.get(viewHolder.getAdapterPosition()).getLandmark() + " ,");
        viewHolder.tv_pincode.setText(model.get(viewHolder.getAdapterPosition()).getPincode());

        viewHolder.tv_cont_no.setText(model.get(viewHolder.getAdapterPosition()).getContactnumber() + ",");
        viewHolder.tv_cont_name.setText(model.get(viewHolder.getAdapterPosition()).getContactname() + ",");
        // The listener of the row's previous binding must not hear this restore.
        viewHolder.ch1.setOnCheckedChangeListener(null);
        // Restores the box from the model, because recycled views still show the state of their
        // last row.
        viewHolder.ch1.setChecked(model.get(i).isChecked());

        viewHolder.ch1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // uncheck the previously selected address and remember this one
                if (isChecked) {
                   model.get(select_last_pos).setChecked(false);
                   // Rebinding the old row makes its checkbox show the cleared flag.
                   notifyItemChanged(select_last_pos);
                    sel_address_id=model.get(viewHolder.getAdapterPosition()).getAddressid();
                  Log.d("**addressid",sel_address_id);
                   select_last_pos = viewHolder.getAdapterPosition();
                }
                // Runs for checks and unchecks alike, so a row the user unchecks ends with its
                // flag false and no row selected.
                model.get(viewHolder.getAdapterPosition()).setChecked(isChecked);
            }
        });


    }

    @Override
    public int getItemCount() {
        // One row per model entry. An empty list shows nothing.
        return model.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView tv_house_detail, tv_area, tv_district, tv_landmark, tv_pincode,tv_cont_no,tv_cont_name;
        ImageView tv_edit;
        RadioButton sel_address;
        CheckBox ch1;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_house_detail = (TextView) itemView.findViewById(R.id.tv_house_detail);
            tv_area = (TextView) itemView.findViewById(R.id.tv_area);
            tv_district = (TextView) itemView.findViewById(R.id.tv_district);
            tv_landmark = (TextView) itemView.findViewById(R.id.tv_landmark);
            tv_pincode = (TextView) itemView.findViewById(R.id.tv_pincode);
            tv_edit = (ImageView) itemView.findViewById(R.id.tv_edit);
            tv_cont_name=itemView.findViewById(R.id.tv_cont_name);
            tv_cont_no=itemView.findViewById(R.id.tv_cont_no);

            ch1 = (CheckBox) itemView.findViewById(R.id.ch1);

        }

    }

}
