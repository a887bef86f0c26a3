/*
 * Binds a list of missions to RecyclerView rows, each showing a date, a price, a type logo, a
 * status label, an optional star rating and a small map. onCreateViewHolder inflates a row and
 * records its MapView in mapViews. onBindViewHolder looks up the mission by position, hands it to
 * the holder, which draws the map, and then fills in the texts. The mode passed to the constructor
 * decides whether rows show in-progress labels or final statuses with ratings. Each
 * MissionViewHolder reads the context, mode and pin icon stored here.
 */
package fr.elrilor.kliner.missions;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

import fr.elrilor.kliner.R;
import fr.elrilor.kliner.model.Mission;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;

/**
 * Extends the raw RecyclerView.Adapter type, so onBindViewHolder receives a plain ViewHolder and
 * casts it to MissionViewHolder; the cast holds because onCreateViewHolder only returns
 * MissionViewHolder instances.
 */
@SuppressWarnings("unchecked")
public class MissionAdapter extends RecyclerView.Adapter {
    /**
     * Each MapView made by createHolder, one per holder; because holders are recycled, the set
     * grows with the holders created, not with the missions. getMapViews returns this same set.
     */
    protected HashSet<MapView> mapViews = new HashSet<MapView>();
    /**
     * One formatter shared by all rows, giving day/month/four-digit-year text.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
    Context context;
    /**
     * Marker icon built once here and placed by every holder's showOnMap.
     */
    BitmapDescriptor pinIcon;
    // 0: missions in progress, otherwise finished missions
    int mode;
    private ArrayList<Mission> missions;

    public MissionAdapter(Context con, ArrayList<Mission> data, int missionsType) {
        pinIcon = BitmapDescriptorFactory.fromResource(R.drawable.pushpin);
        context = con;
        missions = data;
        mode = missionsType;

    }

    /**
     * New, assigned, working and no_answer missions use the intervention date, closed ones the end
     * date and canceled ones the cancellation date. Any other status, null included, returns null.
     */
    private Date getRelevantDate(Mission m) {
        if (m.getStatus() == null)
            return null;
        Date date = null;
        switch (m.getStatus()) {
            case "new":
                date = m.getInterventionAt();
                break;
            case "assigned":
                date = m.getInterventionAt();
                break;

            case "working":
                date = m.getInterventionAt();

                break;

            case "no_answer":

                date = m.getInterventionAt();

                break;
            case "closed":

                date = m.getEndedAt();

                break;

            case "canceled":
                date = m.getCanceledAt();
                break;
        }

        return date;
    }

    /**
     * Hides the stars first, because this mode shows no rating and a recycled row may still have
     * them visible. An unknown or null status gives an empty label.
     */
    private void showStatus(MissionViewHolder holder, Mission m) {
        holder.starsLayout.setVisibility(View.GONE);
        if (m.getStatus() != null)
            switch (m.getStatus()) {
                case "new":
                    holder.statusText.setText(context.getString(R.string.new_title));
                    break;
                case "assigned":
                    holder.statusText.setText(context.getString(R.string.accepted));
                    break;

                case "working":
                    holder.statusText.setText(context.getString(R.string.working));
                    break;

                case "no_answer":

                    holder.statusText.setText(context.getString(R.string.no_answer_title));
                    break;

                default:
                    holder.statusText.setText("");
                    break;
            }
        else
            holder.statusText.setText("");
    }

    /**
     * Fills the stars from the left: star i is full when the rate is at least i+1, so a rate of 3
     * gives three full stars and two empty ones. A rate of zero or less hides the whole star row.
     */
    private void showRating(Mission m, MissionViewHolder holder) {
        if ((m.getRate() != 0) && (m.getRate() > 0)) {
            holder.starsLayout.setVisibility(View.VISIBLE);
            for (int i = 0; i < 5; i++) {
                if (m.getRate() >= (i + 1)) {
                    holder.starViews[i].setImageResource(R.drawable.small_star);
                } else {
                    holder.starViews[i].setImageResource(R.drawable.small_empty_star);
                }
            }
        } else {
            holder.starsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Used for finished missions: draws the rating first, then the final label; any status other
     * than closed, canceled or no_answer leaves the label empty.
     */
    private void showFinalStatus(MissionViewHolder holder, Mission m) {
        showRating(m, holder);
        switch (m.getStatus()) {
            case "closed":
                holder.statusText.setText(context.getString(R.string.finished));
                break;
            case "canceled":
                holder.statusText.setText(context.getString(R.string.canceled));
                break;
            case "no_answer":
                holder.statusText.setText(context.getString(R.string.no_answer_title));
                break;
            default:
                holder.statusText.setText("");
                break;
        }
    }

    /**
     * Inflates the row without attaching it, since the RecyclerView attaches it, then registers
     * the new holder's MapView in mapViews.
     */
    public MissionViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mission_item, parent, false);
        MissionViewHolder holder = new MissionViewHolder(this, context, view);
        mapViews.add(holder.mapView);
        return holder;
    }

    public HashSet<MapView> getMapViews() {
        return mapViews;
    }


    /**
     * Tags the row view with its mission so it can be read back from the view. setMission comes
     * before the texts and redraws the map at once if that map is already ready.
     */
    public void bindHolder(MissionViewHolder holder, int position) {
        Mission m = missions.get(position);
        holder.itemView.setTag(m);
        holder.setMission(m);
        if (mode == 0) {
            showStatus(holder, m);
        } else {
            showFinalStatus(holder, m);
        }


        // Any nonzero cents use the decimal format: 12.5 gives 1250 % 100 = 50, so the price shows
        // decimals; 12.0 gives 1200 % 100 = 0, so the rounded format gets the int 12.
        if (m.getPrice() * 100 % 100 != 0) {
            holder.priceText.setText(String.format(context.getString(R.string.mission_prise), m.getPrice()));
        } else {
            holder.priceText.setText(String.format(context.getString(R.string.final_price_rounded), (int) m.getPrice()));
        }
        Date d = getRelevantDate(m);
        // A null date empties dateText, so a recycled row shows no earlier mission's date.
        holder.dateText.setText(d != null ? dateFormat.format(d) : "");
        // The type "clean", in any letter case, gets the clean icon; every other type gets the SOS
        // icon.
        if (m.getType().equalsIgnoreCase("clean")) {
            holder.logoImage.setImageResource(R.drawable.clean_icon);
        } else
            holder.logoImage.setImageResource(R.drawable.sos_icon);
    }

    /**
     * Appends to the same list object the adapter was built with, so the caller's list grows too.
     * A null or empty batch changes nothing and triggers no refresh.
     */
    public void addMissions(ArrayList<Mission> missionArrayList) {
        if (missions != null && missionArrayList != null && missionArrayList.size() > 0) {
            missions.addAll(missionArrayList);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return (null == missions ? 0 : missions.size());
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((MissionViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }
}
