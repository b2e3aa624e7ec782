/*
 * Declares the Retrofit service for the rider app's backend, where each method is one POST
 * endpoint resolved against the base URL of the Retrofit instance that builds it. Every method
 * returns a Call, so no request is sent until the caller runs execute or enqueue, and a Call runs
 * only once unless it is cloned. Most methods send a single @Body object that the registered
 * converter writes as JSON under an explicit UTF-8 JSON Content-Type. Upload of a picture is the
 * one multipart request. Return types ending in [] expect a JSON array in the reply. The path
 * prefix differs per endpoint (v1 to v5, and t1), so changing one path moves no other.
 */
package com.zenrinex.darttaxi.rider.api;

import com.zenrinex.darttaxi.rider.models.ActiveTripRequest;
import com.zenrinex.darttaxi.rider.models.ActiveTripResponse;
import com.zenrinex.darttaxi.rider.models.CancelUpcomingRequest;
import com.zenrinex.darttaxi.rider.models.ChangeNumberVerification;
import com.zenrinex.darttaxi.rider.models.ChangePasswordRequest;
import com.zenrinex.darttaxi.rider.models.CheckTripRequest;
import com.zenrinex.darttaxi.rider.models.CheckTripResponse;
import com.zenrinex.darttaxi.rider.models.CheckTripStatusRequest;
import com.zenrinex.darttaxi.rider.models.CheckUpcomingRequest;
import com.zenrinex.darttaxi.rider.models.CheckUpcomingResponse;
import com.zenrinex.darttaxi.rider.models.DriverMarkerRequest;
import com.zenrinex.darttaxi.rider.models.DriverMarkerRespond;
import com.zenrinex.darttaxi.rider.models.EmergencyRequest;
import com.zenrinex.darttaxi.rider.models.EmergencyResponse;
import com.zenrinex.darttaxi.rider.models.Feedback;
import com.zenrinex.darttaxi.rider.models.ForgetPassword;
import com.zenrinex.darttaxi.rider.models.GeocodeRequest;
import com.zenrinex.darttaxi.rider.models.MapContributeRequest;
import com.zenrinex.darttaxi.rider.models.Message;
import com.zenrinex.darttaxi.rider.models.Place;
import com.zenrinex.darttaxi.rider.models.ProfilePic;
import com.zenrinex.darttaxi.rider.models.ProfileRequest;
import com.zenrinex.darttaxi.rider.models.ProfileUpdate;
import com.zenrinex.darttaxi.rider.models.PromoRequest;
import com.zenrinex.darttaxi.rider.models.PromoResponse;
import com.zenrinex.darttaxi.rider.models.QuoteRequest;
import com.zenrinex.darttaxi.rider.models.QuoteResponse;
import com.zenrinex.darttaxi.rider.models.RecycleNumberRequest;
import com.zenrinex.darttaxi.rider.models.RecycleNumberResponse;
import com.zenrinex.darttaxi.rider.models.RedeemVoucherRequest;
import com.zenrinex.darttaxi.rider.models.RedeemVoucherRespond;
import com.zenrinex.darttaxi.rider.models.RegisterRequest;
import com.zenrinex.darttaxi.rider.models.RequoteRequest;
import com.zenrinex.darttaxi.rider.models.RequoteResponse;
import com.zenrinex.darttaxi.rider.models.ReverseGeocodeRequest;
import com.zenrinex.darttaxi.rider.models.RideHistoryRequest;
import com.zenrinex.darttaxi.rider.models.RideHistoryResponse;
import com.zenrinex.darttaxi.rider.models.Rider;
import com.zenrinex.darttaxi.rider.models.RiderCreditRequest;
import com.zenrinex.darttaxi.rider.models.RiderCreditRespond;
import com.zenrinex.darttaxi.rider.models.SwitchRequest;
import com.zenrinex.darttaxi.rider.models.SwitchResponse;
import com.zenrinex.darttaxi.rider.models.TaxiPriceRequest;
import com.zenrinex.darttaxi.rider.models.TaxiPriceRespond;
import com.zenrinex.darttaxi.rider.models.TimeToPickupResponse;
import com.zenrinex.darttaxi.rider.models.TripRequest;
import com.zenrinex.darttaxi.rider.models.TripResponse;
import com.zenrinex.darttaxi.rider.models.UpcomingRequest;
import com.zenrinex.darttaxi.rider.models.UpcomingResponse;
import com.zenrinex.darttaxi.rider.models.UpcomingSummaryRequest;
import com.zenrinex.darttaxi.rider.models.UploadPicResponse;
import com.zenrinex.darttaxi.rider.models.ValidatePhoneRequest;
import com.zenrinex.darttaxi.rider.models.ValidationPhoneResponse;
import com.zenrinex.darttaxi.rider.models.VersionRequest;
import com.zenrinex.darttaxi.rider.models.VersionResponse;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

/**
 * The annotations alone define each request: a Retrofit proxy reads the HTTP verb, relative path,
 * headers and body parameter of each method when it is called.
 */
public interface Client {

    //Version Checking API
    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("v1/appcheck/version")
    Call<VersionResponse> checkVersion(
            @Body VersionRequest versionrequest);

    //Check Switch Method API
    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("v1/appfeature/contactMethod")
    Call<SwitchResponse> checkSwitchMethod(
            @Body SwitchRequest switchRequest);

    //Register User API Using Retrofit
    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("v2/users/register")
    Call<Message> riderRegister(
            @Body RegisterRequest registerRequest);

    //Rider Profile API
    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("v2/users/profile/rider ")
    Call<Rider> riderProfile(
            @Body ProfileRequest profileRequest);


    //Forget Password API
    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("v1/users/forgot")
    Call<Message> forgetPassword(
            @Body ForgetPassword forgetPassword);


    /**
     * Sends the summary of an upcoming trip to the v4 endpoint; the reply is one UpcomingResponse,
     * the same type that upcomingHistory returns as an array.
     */
    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("v4/upcoming/submit")
    Call<UpcomingResponse> submitUpcoming(
            @Body UpcomingSummaryRequest upcomingSummaryRequest);

    /**
     * The reply must be a JSON array, decoded into UpcomingResponse[]; an empty array decodes to a
     * zero-length array.
     */
    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("v1/upcoming/rider_history")
    Call<UpcomingResponse[]> upcomingHistory(
            @Body UpcomingRequest upcomingRequest);

    /**
     * Cancelling an upcoming trip returns an ActiveTripResponse, the same type as checkActive and
     * checkTripStatus, so one parsing path can handle all three replies.
     */
    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("v2/upcoming/cancelRider")
    Call<ActiveTripResponse> cancelUpcoming(
            @Body CancelUpcomingRequest cancelUpcomingRequest);

    /**
     * Shares RequoteRequest and RequoteResponse with resetToNow below; only the path differs, so
     * both replies can be read the same way.
     */
    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("v5/trips/requote")
    Call<RequoteResponse> requote(
            @Body RequoteRequest requoteRequest);

    /**
     * Initial fare quote on the v4 path; requote is the separate v5 call for a quote already made.
     */
    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("v4/trips/quote")
    Call<QuoteResponse> quote(
            @Body QuoteRequest quoteRequest);

    /**
     * Uses the v2 riders/check path with an ActiveTripRequest, while checkTripStatus uses v1
     * riders/status with a CheckTripStatusRequest; both decode into ActiveTripResponse.
     */
    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("v2/riders/check")
    Call<ActiveTripResponse> checkActive(
            @Body ActiveTripRequest activeTripRequest);

    /**
     * This path starts with t1 rather than a v-number, so moving trip endpoints to a new version
     * must change this prefix separately.
     */
    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("t1/trips/submit")
    Call<TripResponse> submitTrip(
            @Body TripRequest tripRequest);


    //Check Trip Status
    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("v1/trips/status")
    Call<CheckTripResponse> checkTrip(
            @Body CheckTripRequest checkTripRequest);


    //Check Upcoming Trip
    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("v1/upcoming/check")
    Call<CheckUpcomingResponse> checkUpcoming(
            @Body CheckUpcomingRequest checkTripRequest);


    //Verify phone using retrofit
    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("v1/users/check_number")
    Call<ValidationPhoneResponse> validatePhone(
            @Body ValidatePhoneRequest validatePhoneRequest);


    //Unlock Number
    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("v1/users/duplicate_handler")
    Call<RecycleNumberResponse> unlockNumber(
            @Body RecycleNumberRequest recycleNumberRequest);


    //Change Number

    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("v2/users/change_number")
    Call<Message> changeNumber(
            @Body ChangeNumberVerification changeNumberVerification);

    //Change Password
    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("v1/users/change_password")
    Call<Message> changePassword(
            @Body ChangePasswordRequest changeNumberVerification);

    //Upload Image
    @Multipart
    @POST("/v1/users/upload_pic")
    Call<UploadPicResponse> uploadImage(@Part("api_key") RequestBody api_key,
                              @Part("user_id") RequestBody user_id,
                              @Part MultipartBody.Part picture);

    //Riders Feedback API Using Retrofit
    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("v1/riders/feedback")
    Call<Message> riderFeedback(
            @Body Feedback feedback);

    //TaxiPriceRequest
    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("v1/trips/getFinalPrice")
    Call<TaxiPriceRespond> taxiPrice(
            @Body TaxiPriceRequest taxiPriceRequest);

    //ReverseGeoCode
    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("v1/mapper/reverse")
    Call<Message> reverseGeocode(
            @Body ReverseGeocodeRequest reverseGeocodeRequest);

    //DriverMarker
    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("v1/drivers/locations")
    Call<DriverMarkerRespond[]> driverMarker(
            @Body DriverMarkerRequest driverMarkerRequest);

    //Redeem Voucher
    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("v2/riders/voucher")
    Call<RedeemVoucherRespond> redeemVoucher(
            @Body RedeemVoucherRequest redeemVoucherRequest);

    //Get Credit
    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("v1/riders/credit")
    Call<RiderCreditRespond> riderCredit(
            @Body RiderCreditRequest riderCreditRequest);

    /**
     * rideHistory and recent take the same RideHistoryRequest body; this one decodes a JSON array
     * of RideHistoryResponse.
     */
    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("v1/riders/history")
    Call<RideHistoryResponse[]> rideHistory(
            @Body RideHistoryRequest rideHistoryRequest);

    /**
     * Reuses RideHistoryRequest as its body but returns a Place[] array from the mapper service
     * instead of trip history.
     */
    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("v1/mapper/recent")
    Call<Place[]> recent(
            @Body RideHistoryRequest rideHistoryRequest);

    /**
     * Takes a CheckTripStatusRequest, the same body type that checkTripStatus sends, so one
     * request object can serve both calls.
     */
    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("v1/trips/timeToPickup")
    Call<TimeToPickupResponse> timeToPickup(
            @Body CheckTripStatusRequest timeToPickupRequest);

    /**
     * Forward geocoding returns a Place[] array, the same element type as recent and nearby.
     */
    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("v1/mapper/geocode")
    Call<Place[]> geocode(
            @Body GeocodeRequest geocodeRequest);

    /**
     * The reply is a plain Message, as with the other submit-style calls here.
     */
    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("v1/maps/contribute")
    Call<Message> mapContribute(
            @Body MapContributeRequest mapContributeRequest);

    /**
     * Sends a ProfilePic body and decodes the full Rider; ProfilePic is also the body type of
     * emergencyGet.
     */
    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("v1/users/profile/pic")
    Call<Rider> profilePic(
            @Body ProfilePic profilePic);

    /**
     * Like profilePic, returns the updated Rider instead of a Message.
     */
    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("v1/users/profile/update")
    Call<Rider> profileUpdate(
            @Body ProfileUpdate profileUpdate);

    /**
     * Same request and response types as requote, sent to the resetToNow path.
     */
    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("v1/trips/resetToNow")
    Call<RequoteResponse> resetToNow(
            @Body RequoteRequest requoteRequest);


    /**
     * Reuses ReverseGeocodeRequest, but unlike reverseGeocode, which returns a Message, this
     * returns a Place[] array.
     */
    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("v1/mapper/nearby")
    Call<Place[]> nearby(@Body ReverseGeocodeRequest nearby);

    /**
     * The body is a ProfilePic even though the parameter is named emergencyResponse; the reply is
     * one EmergencyResponse.
     */
    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("v1/emergency/get")
    Call<EmergencyResponse> emergencyGet(
            @Body ProfilePic emergencyResponse);


    /**
     * Submission of the emergency contact returns only a Message.
     */
    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("v1/emergency/submit")
    Call<Message> emergencySubmit(
            @Body EmergencyRequest emergencyRequest);

    /**
     * Shares the ActiveTripResponse reply type with checkActive and cancelUpcoming.
     */
    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("v1/riders/status")
    Call<ActiveTripResponse> checkTripStatus(
            @Body CheckTripStatusRequest checkTripStatusRequest);

    /**
     * Lower-case promo returns one PromoResponse from the onetimepromo path.
     */
    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("v1/onetimepromo/index")
    Call<PromoResponse> promo(
            @Body PromoRequest promoRequest);

    /**
     * Upper-case Promo is a separate method because Java names are case-sensitive; it takes the
     * same PromoRequest but returns a PromoResponse[] array from promos/index.
     */
    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("v1/promos/index")
    Call<PromoResponse[]> Promo(
            @Body PromoRequest promoRequest);


}
