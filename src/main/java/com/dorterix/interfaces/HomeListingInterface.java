/*
 * View callbacks for the home screen: events and banners arrive together, and one event can be
 * opened, have its favourite flag set, or get a pickup request.
 */
package com.dorterix.interfaces;

import com.dorterix.base.MvpView;
import com.dorterix.response.HomeListingResponse;

import java.util.List;

public interface HomeListingInterface extends MvpView {

    void onSuccess_fetch_listing(String status, List<HomeListingResponse.Events> events, List<HomeListingResponse.Banner> banner);

    void onFavEvent(String eventId,String isFav,int i);

    void fetchEventDetail(String eventId, String is_advertisment);

    void requestPickup(HomeListingResponse.Events event);
}
