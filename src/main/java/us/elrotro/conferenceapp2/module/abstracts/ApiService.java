/*
 * Declares the conference server's HTTP endpoints, and Retrofit builds the implementation. The
 * abstract rating calls return Call, which runs through execute or enqueue; every other endpoint
 * returns an RxJava Observable, which sends its request only when subscribed. Paths are relative
 * to the base URL of the Retrofit that creates the service, and each @Path value is URL-encoded
 * into the path. rateAbstract sends the component and abstract ids twice, in the path and as form
 * fields, so callers pass each value twice.
 */
package us.elrotro.conferenceapp2.module.abstracts;

import com.google.gson.JsonElement;

import java.util.List;

import okhttp3.MultipartBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;
import rx.Observable;
import us.elrotro.conferenceapp2.module.feedwall.model.Attachment;
import us.elrotro.conferenceapp2.module.feedwall.model.Comment;
import us.elrotro.conferenceapp2.module.feedwall.model.ContentComment;
import us.elrotro.conferenceapp2.module.feedwall.model.NewPost;
import us.elrotro.conferenceapp2.module.feedwall.model.WallThread;
import us.elrotro.conferenceapp2.module.gamifications.common.response.GameResponse;
import us.elrotro.conferenceapp2.module.gamifications.common.response.MyQrResponse;
import us.elrotro.conferenceapp2.module.gamifications.common.response.ResponseTopList;
import us.elrotro.conferenceapp2.module.gamifications.common.response.UserResponse;

/**
 * Retrofit service of the conference server, created from HomeApplication's Retrofit by the
 * abstracts, feed wall, gamification and scanning challenge modules. The user's access token
 * travels in the AccessToken header, as in ServerManager.
 */
public interface ApiService {

    //region abstracts
    @FormUrlEncoded
    @POST("abstracts/{component_id}/{abstract_id}/rate")
    Call<ResponseAbstractRate> rateAbstract(@Path("component_id") int componentId, @Path("abstract_id") int abstractId,
                                            @Field("component_id") int fieldComponentId, @Field("abstract_id") int fieldAbstractId,
                                            @Field("rate") int rate);

    /**
     * Reads an abstract's rating totals without an AccessToken header, unlike the feed wall calls.
     */
    @GET("abstracts/{component_id}/{abstract_id}/rate")
    Call<ResponseAbstractRate> getAbstractRate(@Path("component_id") int componentId, @Path("abstract_id") int abstractId);
    //endregion

    //region feed wall
    @GET("feedwalls/{feedwall_id}/threads")
    Observable<List<WallThread>> getThreadsForFeedwallPagination(@Header("AccessToken") String token, @Path("feedwall_id") int feedWallId,
                                                                 @Query("limit") int limit, @Query("offset") int offset);

    /**
     * Liking and unliking both answer with a list of threads rather than a single result.
     */
    @POST("threads/{thread_id}/like")
    Observable<List<WallThread>> postLikeComment(@Header("AccessToken") String token, @Path("thread_id") int threadId);

    @POST("threads/{thread_id}/unlike")
    Observable<List<WallThread>> postUnlikeComment(@Header("AccessToken") String token, @Path("thread_id") int threadId);

    /**
     * Returns all comments of a thread in one answer, with no limit or offset.
     */
    @GET("threads/{thread_id}/comments")
    Observable<List<Comment>> getAllComments(@Header("AccessToken") String token, @Path("thread_id") int threadId);

    /**
     * Retrofit's converter serializes the ContentComment body, and the created Comment comes back.
     */
    @POST("threads/{thread_id}/comments")
    Observable<Comment> postNewComment(@Header("AccessToken") String token, @Path("thread_id") int threadId, @Body ContentComment comment);

    /**
     * Creates a thread from NewPost; the server's copy comes back as a WallThread.
     */
    @POST("threads")
    Observable<WallThread> postNewThread(@Header("AccessToken") String token, @Body NewPost newPost);

    /**
     * Uploads a single multipart part; the answer describes the stored Attachment.
     */
    @Multipart
    @POST("attachments")
    Observable<Attachment> postAttachment(@Header("AccessToken") String token, @Part MultipartBody.Part file);
    //endregion

    //region users
    @GET("users/details")
    Observable<List<UserResponse>> getUserDetails(@Query("ids") List<String> ids);

    /**
     * Removes the signed-in user from the given app. The answer has no mapped type, so it is read
     * as a raw JsonElement.
     */
    @DELETE("apps/{app_id}/users/me")
    Observable<JsonElement> unsubscribeUser(@Header("AccessToken") String token, @Path("app_id") String appId);
    //endregion

    //region gamification
    @GET("gamification/{app_id}/{component_id}/top_list")
    Observable<List<ResponseTopList>> getGamificationTopList(@Path("app_id") String appId, @Header("AccessToken") String token,
                                                             @Path("component_id") String componentId);

    /**
     * The scanned qr_token goes as a form field, while the app and component ids go in the path.
     * Retrofit binds parameters by their annotations, so the header being second in the list does
     * not change the request.
     */
    @FormUrlEncoded
    @POST("gamification/{app_id}/{component_id}/start")
    Observable<GameResponse> startGamification(@Path("app_id") String appId, @Header("AccessToken") String token,
                                               @Field("qr_token") String qrToken, @Path("component_id") String componentId);

    /**
     * Takes the same form and parameters as start, sent to the stop address.
     */
    @FormUrlEncoded
    @POST("gamification/{app_id}/{component_id}/stop")
    Observable<GameResponse> stopGamification(@Path("app_id") String appId, @Header("AccessToken") String token,
                                              @Field("qr_token") String qrToken, @Path("component_id") String componentId);

    /**
     * Fetches the user's own QR token for the component.
     */
    @GET("gamification/{app_id}/{component_id}/my_token")
    Observable<MyQrResponse> getMyToken(@Path("app_id") String appId, @Header("AccessToken") String token,
                                        @Path("component_id") String componentId);
    //endregion

    //region scanning challenge
    @GET("challenges/{app_id}/{component_id}/top_list")
    Observable<List<ResponseTopList>> getChallengeTopList(@Path("app_id") String appId, @Header("AccessToken") String token,
                                                          @Path("component_id") String componentId);

    /**
     * Unlike the other challenge call, this path has no app id, and the answer is read as raw
     * JSON.
     */
    @FormUrlEncoded
    @POST("challenges/{component_id}/scan")
    Observable<JsonElement> sendQrCode(@Header("AccessToken") String token, @Field("qr_token") String qrToken,
                                       @Path("component_id") String componentId);
    //endregion
}
