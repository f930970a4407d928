/*
 * View callback that receives one event's details together with the server's status and message.
 */
package com.dorterix.interfaces;

import com.dorterix.base.MvpView;
import com.dorterix.response.EventDetailResponse;

public interface EventDetailInterface extends MvpView {

    void fetchEventDetail(String status, String message, EventDetailResponse.Event_details response);
}
