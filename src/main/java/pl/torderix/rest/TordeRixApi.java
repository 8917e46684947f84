/*
 * Retrofit 1 description of the server's endpoints. Each method is asynchronous, returns nothing
 * and reports through its Callback. Its annotations give the HTTP verb, the path and where each
 * argument goes: path, query, form field, multipart part or JSON body. The calls cover login, the
 * user's own account and settings, FCM and location, map points, users and friends, message
 * threads and walks.
 */
package pl.torderix.rest;

import java.util.List;

import pl.torderix.rest.dto.Account;
import pl.torderix.rest.dto.CounterResponse;
import pl.torderix.rest.dto.Friend;
import pl.torderix.rest.dto.InfoDog;
import pl.torderix.rest.dto.LoginResponse;
import pl.torderix.rest.dto.MapPoint;
import pl.torderix.rest.dto.MapPointAdvert;
import pl.torderix.rest.dto.Message;
import pl.torderix.rest.dto.Profile;
import pl.torderix.rest.dto.Reminders;
import pl.torderix.rest.dto.RestResponse;
import pl.torderix.rest.dto.Settings;
import pl.torderix.rest.dto.UploadedFile;
import pl.torderix.rest.dto.UserSearch;
import pl.torderix.rest.dto.Walk;
import pl.torderix.rest.dto.WalkPoint;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Part;
import retrofit.http.Path;
import retrofit.http.Query;
import retrofit.mime.TypedFile;

/**
 * The app's REST server. Every call but login sends the session's access token (RestClient).
 */
public interface TordeRixApi {

    /**
     * Sent as a form body. The reply's status field, not the HTTP code, tells success, as
     * LoginActivity checks.
     */
    @FormUrlEncoded
    @POST("/login")
    void login(@Field("login") String login, @Field("password") String password, Callback<LoginResponse> callback);

    /**
     * Returns the same LoginResponse shape as login, but is fetched with the stored token instead
     * of a password.
     */
    @GET("/account/login-data")
    void getFreshLoginData(Callback<LoginResponse> callback);

    @GET("/account")
    void getMyAccount(Callback<Account> callback);

    @PUT("/account")
    void updateMyAccount(@Body Account account, Callback<RestResponse> callback);

    @DELETE("/account")
    void deleteMyAccount(Callback<RestResponse> callback);

    /**
     * Multipart upload with the part named file. The reply describes the stored file.
     */
    @Multipart
    @POST("/account/avatar")
    void uploadAvatar(@Part("file") TypedFile file, Callback<UploadedFile> callback);

    @GET("/account/settings")
    void getMySettings(Callback<Settings> callback);

    @PUT("/account/settings")
    void setMySettings(@Body Settings settings, Callback<RestResponse> callback);

    @GET("/account/reminders")
    void getReminders(Callback<Reminders> callback);

    @PUT("/account/reminders")
    void setReminders(@Body Reminders reminders, Callback<RestResponse> callback);

    @GET("/account/infodog")
    void getInfoDog(Callback<InfoDog> callback);

    @PUT("/account/infodog")
    void setInfoDog(@Body InfoDog infoDog, Callback<RestResponse> callback);

    /**
     * Registers a new FCM token, sent as the form field token.
     */
    @FormUrlEncoded
    @POST("/fcm")
    void registerFcm(@Field("token") String token, Callback<RestResponse> callback);

    /**
     * Replaces a registered token: the old and the new one both go in the form.
     */
    @FormUrlEncoded
    @PUT("/fcm")
    void updateFcm(@Field("oldToken") String oldToken, @Field("token") String token, Callback<RestResponse> callback);

    /**
     * Coordinates go as the form fields lat and lon.
     */
    @FormUrlEncoded
    @PUT("/localization")
    void updateLocalization(@Field("lat") double lat, @Field("lon") double lon, Callback<RestResponse> callback);

    @DELETE("/localization")
    void deleteLocalization(Callback<RestResponse> callback);

    @GET("/map-points")
    void getMapPoints(Callback<List<MapPoint>> callback);

    /**
     * Detail for one advert point. The id is placed in the path.
     */
    @GET("/map-points/adverts/{id}")
    void getMapPointAdvert(@Path("id") Long id, Callback<MapPointAdvert> callback);

    @GET("/friends")
    void getFriends(Callback<List<Friend>> callback);

    /**
     * The search criteria are the JSON body and the page number is a query parameter. A null page
     * is left out of the URL.
     */
    @POST("/users/search")
    void searchFriends(@Body UserSearch search, @Query("page") Integer page, Callback<List<Friend>> callback);

    @GET("/users/{id}")
    void getProfile(@Path("id") Long id, Callback<Profile> callback);

    @POST("/users/{id}/invitation")
    void inviteUser(@Path("id") Long id, Callback<RestResponse> callback);

    @POST("/users/{id}/walk-invitation")
    void inviteForWalk(@Path("id") Long id, Callback<RestResponse> callback);

    @DELETE("/friends/{id}")
    void deleteFromFriends(@Path("id") Long id, Callback<RestResponse> callback);

    /**
     * Retrofit matches arguments by annotation, not position, so the path id may come after the
     * form fields.
     */
    @FormUrlEncoded
    @POST("/users/{id}/report")
    void reportUser(@Field("message") String message, @Field("type") String type, @Path("id") Long id, Callback<RestResponse> callback);

    @FormUrlEncoded
    @POST("/users/{id}/messages")
    void sendMessage(@Path("id") Long id, @Field("message") String message, Callback<RestResponse> callback);

    /**
     * Paged list of threads. page and mid are query parameters, and either one is left out of the
     * URL when null.
     */
    @GET("/threads")
    void getThreads(@Query("page") Integer page, @Query("mid") Long mid, Callback<List<Message>> callback);

    @GET("/threads/unread-count")
    void countUnreadThreads(Callback<CounterResponse> callback);

    /**
     * Messages of one thread, paged the same way as getThreads.
     */
    @GET("/threads/{id}")
    void getThread(@Path("id") Long id, @Query("page") Integer page, @Query("mid") Long mid, Callback<List<Message>> callback);

    /**
     * Returns the created Message rather than a bare status.
     */
    @FormUrlEncoded
    @POST("/threads/{id}")
    void replyThread(@Path("id") Long id, @Field("message") String message, Callback<Message> callback);

    /**
     * The reply carries a counter, in the same shape as countUnreadThreads.
     */
    @PUT("/threads/{id}/read")
    void setThreadAsRead(@Path("id") Long id, Callback<CounterResponse> callback);

    @DELETE("/threads/{id}")
    void deleteThread(@Path("id") Long id, Callback<RestResponse> callback);

    @PUT("/threads/{id}/accept")
    void acceptInvitation(@Path("id") Long id, Callback<RestResponse> callback);

    @PUT("/threads/{id}/reject")
    void rejectInvitation(@Path("id") Long id, Callback<RestResponse> callback);

    /**
     * from is sent as a ready-made string, so its format is up to the caller.
     */
    @GET("/walks")
    void getWalksFromDate(@Query("from") String from, Callback<List<Walk>> callback);

    /**
     * Walk ids are Strings, unlike the Long ids of users, threads and adverts.
     */
    @GET("/walks/{id}")
    void getWalk(@Path("id") String id, Callback<Walk> callback);

    /**
     * The points go as the JSON body and zone as a query parameter. The reply is the created walk.
     */
    @POST("/walks")
    void createWalk(@Query("zone") String zone, @Body List<WalkPoint> points, Callback<Walk> callback);

    @DELETE("/walks/{id}")
    void deleteWalk(@Path("id") String id, Callback<RestResponse> callback);
}
