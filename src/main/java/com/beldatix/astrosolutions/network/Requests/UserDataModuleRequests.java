/*
 * Declares the user-module HTTP endpoints as a Retrofit service interface. An implementation comes
 * from one of the RequestGenerator factories, and each relative path here is resolved against that
 * factory's base URL. Gson turns @Body arguments into JSON and turns responses into the declared
 * types; Call<Void> discards the response body. Each method only builds a Call, and nothing is
 * sent until the call is executed or enqueued, as NetworkConnector does.
 */
package com.beldatix.astrosolutions.network.Requests;

import com.beldatix.astrosolutions.database.model.AnswerModel;
import com.beldatix.astrosolutions.database.model.PreshanKundliResponse;
import com.beldatix.astrosolutions.network.model.AwardBody;
import com.beldatix.astrosolutions.network.model.purchase.PayTMResponse;
import com.beldatix.astrosolutions.network.model.purchase.PayTMRequest;
import com.beldatix.astrosolutions.network.model.purchase.PurchaseDto;
import com.beldatix.astrosolutions.network.model.purchase.PurchaseRequest;
import com.beldatix.astrosolutions.network.model.usermodule.referral.ReferralRequest;
import com.beldatix.astrosolutions.network.model.usermodule.syncUser.SyncRequest;
import com.beldatix.astrosolutions.network.model.usermodule.syncUser.SyncResponse;
import com.beldatix.astrosolutions.network.model.usermodule.userdetails.FeedbackRequest;
import com.beldatix.astrosolutions.network.model.usermodule.userdetails.PaymentErrorRequestBody;
import com.beldatix.astrosolutions.network.model.usermodule.userdetails.PaymentHistory;
import com.beldatix.astrosolutions.network.model.usermodule.userdetails.PostQuestionResponse;
import com.beldatix.astrosolutions.network.model.usermodule.userdetails.PurchaseTransactionResponse;
import com.beldatix.astrosolutions.network.model.usermodule.userdetails.PushTokenDetails;
import com.beldatix.astrosolutions.network.model.usermodule.userdetails.QuestionInfo;
import com.beldatix.astrosolutions.network.model.usermodule.userdetails.SubmitAuthToken;
import com.beldatix.astrosolutions.network.model.usermodule.userdetails.TopicHistory;
import com.beldatix.astrosolutions.network.model.usermodule.userdetails.UserDetails;
import com.beldatix.astrosolutions.network.model.usermodule.userdetails.UserDetailsSubmissionResponse;
import com.beldatix.astrosolutions.network.model.usermodule.userdetails.UserLoginResponse;
import com.beldatix.astrosolutions.network.model.usermodule.userdetails.UserTransaction;

import java.util.List;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface UserDataModuleRequests {
    @POST("user")
    Call<UserDetailsSubmissionResponse> submitUserDetails(@Body UserDetails user);

    @POST("auth")
    Call<Void> submitFBAuthToken(@Body SubmitAuthToken authToken);

    @POST("message")
    Call<PostQuestionResponse> submitQuestionInfo(@Body QuestionInfo questionInfo);

    /**
     * Query values are appended in declaration order, so getAnswer("a", "b", "c") requests
     * answer?lg=a&ct=b&sn=c; a null value leaves that parameter out.
     */
    @GET("answer")
    Call<AnswerModel> getAnswer(@Query("lg") String language, @Query("ct") String category, @Query("sn") String sn);

    @GET("questions")
    Call<PreshanKundliResponse> getAllPreshan(@Query("lg") String language);

    @POST("deviceToken")
    Call<Void> submitPushTokenDetails(@Body PushTokenDetails pushtokenDetails);

    @POST("packs")
    Call<PurchaseDto> getPackDetails(@Body PurchaseRequest purchaseRequest);

    @POST("referral")
    Call<Void> submitReferralInfo(@Body ReferralRequest referral);

    @POST("payment/cksum")
    Call<PayTMResponse> getOrderIDAndChecksum(@Body PayTMRequest paytmRequest);

    @POST("payment/status")
    Call<PurchaseTransactionResponse> submitTransactionID(@Body UserTransaction userTransaction);

    /**
     * Adds a fixed Content-Type header to this request only.
     */
    @Headers("Content-Type: application/json")
    @POST("ads/view")
    Call<PurchaseTransactionResponse> getRewards(@Body AwardBody body);

    /**
     * The userId fills {userId} in URL-encoded form, so "42" gives payment/history/42; the reply
     * is a JSON array read into a list.
     */
    @GET("payment/history/{userId}")
    Call<List<PaymentHistory>> getPaymentHistory(@Path("userId") String userId);

    @GET("payment/topic/history/{userId}")
    Call<List<TopicHistory>> getTopicsHistory(@Path("userId") String userId);

    @POST("payment/err")
    Call<Void> submitError(@Body PaymentErrorRequestBody paymentErrorRequestBody);

    @POST("user/contactus")
    Call<Void> submitFeedback(@Body FeedbackRequest feedbackRequest);

    @POST("user/data/sync")
    Call<SyncResponse> syncData(@Body SyncRequest syncRequest);

    /**
     * Sends the same SubmitAuthToken body as submitFBAuthToken, but to login, and reads the reply
     * as a UserLoginResponse instead of discarding it.
     */
    @POST("login")
    Call<UserLoginResponse> makeLogin(@Body SubmitAuthToken authToken);

    @Multipart
    @POST("user/picture/upload")
    Call<PostQuestionResponse> uploadPhotoOnServer(
            @Header("USERID") String userId,
            @Header("TIME") String currentTimeInMillis,
            @Part MultipartBody.Part file);

}
