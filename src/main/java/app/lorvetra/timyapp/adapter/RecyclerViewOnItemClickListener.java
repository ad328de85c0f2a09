/*
 * Callback an adapter calls with the position of a tapped row.
 */
package app.lorvetra.timyapp.adapter;

public interface RecyclerViewOnItemClickListener {
    void onItemClickListener(int position);
}
