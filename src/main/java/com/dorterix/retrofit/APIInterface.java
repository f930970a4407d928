/*
 * Declares the backend HTTP calls of the user app as a Retrofit service interface, so Retrofit
 * builds the implementation from the annotations. Each method targets a path resolved against the
 * base URL of the Retrofit instance that creates it. All methods except getAllcategories are
 * POSTs, and every POST except updatePicture sends its String arguments as url-encoded form fields
 * named by @Field. Every call except updatePicture returns an RxJava Single that emits the parsed
 * response once or fails.
 */
package com.dorterix.retrofit;

import com.dorterix.response.CategoriesResponse;
import com.dorterix.response.CommonResponse;
import com.dorterix.response.CurrentRideResponse;
import com.dorterix.response.EditProfileResponse;
import com.dorterix.response.EventDetailResponse;
import com.dorterix.response.EventFavResponse;
import com.dorterix.response.FavListingResponse;
import com.dorterix.response.ForgotPswdResponse;
import com.dorterix.response.HomeListingResponse;
import com.dorterix.response.LoginResponse;
import com.dorterix.response.NearByDriversResponse;
import com.dorterix.response.ProfileResponse;
import com.dorterix.response.RegisterResponse;
import com.dorterix.response.ReportProblemResponse;
import com.dorterix.response.RequestRideResponse;
import com.dorterix.response.UpdatePasswordResponse;
import com.dorterix.response.UpdateProfileImageResponse;

import io.reactivex.Single;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

public interface APIInterface {

    @FormUrlEncoded
    @POST("userLogin")
    Single<LoginResponse> loginUser(@Field("email") String email, @Field("password") String password,
                                   @Field("device_token") String device_token,
                                   @Field("device_type") String deviceType);

    /**
     * Uses the same device_type and device_token keys as login, so a new account is sent with its
     * push token in one request; the name parts go as firstname and lastname.
     */
    @FormUrlEncoded
    @POST("userRegister")
    Single<RegisterResponse> registerUser(@Field("firstname") String firstName,
                                          @Field("lastname") String lastName,
                                          @Field("email") String email,
                                          @Field("phone") String phone,
                                          @Field("password") String password,
                                          @Field("device_type") String deviceType,
                                          @Field("device_token") String deviceToken);

    /**
     * A GET with no parameters, so it is the only call here that sends no form body.
     */
    @GET("getAllCategories")
    Single<CategoriesResponse> getAllcategories();

    @FormUrlEncoded
    @POST("eventsListings")
    Single<HomeListingResponse> fetchListing(@Field("filter") String filterId,
                                              @Field("user_id") String user_id,
                                             @Field("event_near") String eventNear,
                                             @Field("category") String category,
                                             @Field("location_lat") String latitude,
                                             @Field("location_long") String location_long,
                                             @Field("location_all") String locationAll,
                                             @Field("pin_code") String pin_code,
                                             @Field("load_more") String load_more);

    /**
     * Coordinates go under latitude and longitude here, while fetchListing uses location_lat and
     * location_long.
     */
    @FormUrlEncoded
    @POST("getUsersNearDrivers")
    Single<NearByDriversResponse> getUsersNearDrivers(@Field("latitude") String latitude,
                                                      @Field("longitude") String longitude);

    @FormUrlEncoded
    @POST("forgotPassword")
    Single<ForgotPswdResponse> forgotPswd(@Field("email") String email);

    /**
     * The start and end points go as four separate string coordinates, alongside the user, company
     * and event ids.
     */
    @FormUrlEncoded
    @POST("requestRide")
    Single<RequestRideResponse> requestRide(@Field("user_id") String user_id,
                                            @Field("company_id") String company_id,
                                            @Field("event_id") String event_id,
                                            @Field("start_latitude") String start_latitude,
                                            @Field("start_longitude") String start_longitude,
                                            @Field("end_latitude") String end_latitude,
                                            @Field("end_longitude") String end_longitude);

    @FormUrlEncoded
    @POST("userCurrentRide")
    Single<CurrentRideResponse> userCurrentRide(@Field("user_id") String user_id);

    /**
     * Takes only the ride id, not the user id, and yields a generic CommonResponse.
     */
    @FormUrlEncoded
    @POST("cancelRideRequest")
    Single<CommonResponse> cancelRideRequest(@Field("ride_id") String ride_id);

    /**
     * Old and new passwords go as plain form fields of one request; ChangePasswordActivity passes
     * both trimmed.
     */
    @FormUrlEncoded
    @POST("changeUserPassword")
    Single<UpdatePasswordResponse> updatePswd(@Field("user_id") String userId,
                                              @Field("old_password") String oldPassword,
                                              @Field("new_password") String newPassword);

    /**
     * Sends the device token together with the user id.
     */
    @FormUrlEncoded
    @POST("userLogout")
    Single<CommonResponse> userLogout(@Field("user_id") String user_id,
                                      @Field("device_token") String device_token);

    /**
     * rating, rating_type and is_rated are strings like every other field here, so numeric or
     * boolean values must be converted by the caller.
     */
    @FormUrlEncoded
    @POST("submitRatings")
    Single<CommonResponse> submitRating(@Field("user_id") String user_id,
                                        @Field("driver_id") String driver_id,
                                        @Field("ride_id") String ride_id,
                                        @Field("rating") String rating,
                                        @Field("rating_type") String rating_type,
                                        @Field("is_rated") String is_rated);
    /**
     * The user key here is userId in camel case, as in getUserProfile, unlike the user_id used by
     * most other calls.
     */
    @FormUrlEncoded
    @POST("editUserProfile")
    Single<EditProfileResponse> updateProfile(@Field("userId") String userId,
                                              @Field("firstname") String firstname,
                                              @Field("lastname") String lastname,
                                              @Field("email") String email,
                                              @Field("phone") String phone);

    @FormUrlEncoded
    @POST("getUserProfile")
    Single<ProfileResponse> getUserProfile(@Field("userId") String user_id);

    /**
     * Multipart upload: the user id is a RequestBody part named user_id, and the image part has no
     * name in its annotation because a MultipartBody.Part carries its own name and file name. It
     * returns a Retrofit Call instead of a Single, so the caller must enqueue or execute it.
     */
    @Multipart
    @POST("updateUserProfilePicture")
    Call<UpdateProfileImageResponse> updatePicture(@Part("user_id") RequestBody loginUserId,
                                                   @Part MultipartBody.Part imgBit);

    /**
     * The desired favourite state is sent as the is_fav string.
     */
    @FormUrlEncoded
    @POST("driverCampaignFavUnfav")
    Single<EventFavResponse> eventFav(@Field("user_id") String user_id,
                                       @Field("campaign_id") String campaign_id,
                                       @Field("is_fav") String is_fav);

    @FormUrlEncoded
    @POST("favouriteCampaignListing")
    Single<FavListingResponse> getFavListing(@Field("user_id") String user_id);

    /**
     * Mixes key styles: eventId in camel case next to user_id.
     */
    @FormUrlEncoded
    @POST("getEventDetails")
    Single<EventDetailResponse> getEventDetails(@Field("eventId") String eventId,
                                                @Field("user_id") String userId);

    @FormUrlEncoded
    @POST("reportProblem")
    Single<ReportProblemResponse> reportProblem(@Field("user_id") String user_id,
                                                @Field("user_text") String user_text);
}
