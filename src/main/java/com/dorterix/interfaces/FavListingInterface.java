/*
 * View callbacks for the favourites list: the loaded events arrive here, and one event can be
 * opened, have its favourite flag set, or get a pickup request.
 */
package com.dorterix.interfaces;

import com.dorterix.base.MvpView;
import com.dorterix.response.FavListingResponse;

import java.util.List;

public interface FavListingInterface extends MvpView {

    void fetchEventDetail(String eventId);
    void onSuccess_fetch_listing(String status, List<FavListingResponse.Events> events);
    void onFavEvent(String eventId,String isFav,int i);
    void requestPickup(FavListingResponse.Events events);

}
