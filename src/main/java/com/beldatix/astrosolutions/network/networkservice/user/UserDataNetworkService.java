/*
 * Wraps each user-related server endpoint in a method that builds a Retrofit call and passes it to
 * the shared RequestHandler, or for the photo upload enqueues it directly. Callers get the single
 * instance from getInstance, call one method per request, and receive the outcome through the
 * DataResponseListener they pass in. Each method that sends a request first replaces the shared
 * userDataModuleRequests field with a new interface from RequestGenerator. It picks the plain, V2,
 * V3 or PK generator and only then builds its call from that field. The generator picked therefore
 * decides which client serves that request.
 */
package com.beldatix.astrosolutions.network.networkservice.user;

import android.content.Context;

import com.beldatix.astrosolutions.database.model.AnswerModel;
import com.beldatix.astrosolutions.database.model.PreshanKundliResponse;
import com.beldatix.astrosolutions.network.BaseNetworkService;
import com.beldatix.astrosolutions.network.DataResponseListener;
import com.beldatix.astrosolutions.network.RequestGenerator;
import com.beldatix.astrosolutions.network.RequestHandler;
import com.beldatix.astrosolutions.network.Requests.UserDataModuleRequests;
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
import com.beldatix.astrosolutions.utility.SharedPreferenceUtility;
import com.beldatix.astrosolutions.utility.constant.IAppConstant;

import java.io.File;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Holds no per-request state other than the shared interface field, so one instance serves every
 * caller.
 */
public class UserDataNetworkService extends BaseNetworkService {


    /**
     * Created lazily on the first getInstance call and returned by every later call.
     */
    private static UserDataNetworkService userDataNetworkService;

    /**
     * Retrofit interface for the user endpoints. It is replaced by getInstance and by each request
     * method before that method builds its call, so it holds whatever generator the most recent
     * call chose.
     */
    UserDataModuleRequests userDataModuleRequests;
    /**
     * Private, so instances come only from getInstance and the static reference and this always
     * name the same object.
     */
    private UserDataNetworkService() {

    }

    /**
     * Creates the instance on first use. On every call it then rebuilds the interface with the
     * plain generator, so a V2, V3 or PK interface left by an earlier method is replaced before
     * the caller uses it.
     */
    public static UserDataNetworkService getInstance() {
        if (userDataNetworkService == null) {
            userDataNetworkService = new UserDataNetworkService();
        }
        userDataNetworkService.userDataModuleRequests =
                RequestGenerator.createRequest(UserDataModuleRequests.class);
        return userDataNetworkService;
    }

    /**
     * Sends the user details with the plain generator; the listener receives a
     * UserDetailsSubmissionResponse on success.
     */
    public void submitUserDetails(UserDetails details,
                                  DataResponseListener listener) {
        // Assigned through the static reference but read just below through this; both are the
        // same singleton, and the assignment must come first or the call would use whatever
        // interface the previous method left.
        userDataNetworkService.userDataModuleRequests =
                RequestGenerator
                        .createRequest(UserDataModuleRequests.class);
        Call<UserDetailsSubmissionResponse> call =
                userDataModuleRequests.submitUserDetails(details);
        // Every method routed through RequestHandler passes the same cache policy, 0 and null.
        // Requests differ only in their call and listener.
        RequestHandler.getSharedInstance().makeRequest(listener,
                IAppConstant.IAPIQueue.CachePolicy.GET_DATA_FROM_URL_ONLY,
                call, 0, null);
    }

    /**
     * Sends push-token details with the plain generator.
     */
    public void submitPushToken(PushTokenDetails details,
                                DataResponseListener listener) {
        userDataNetworkService.userDataModuleRequests =
                RequestGenerator
                        .createRequest(UserDataModuleRequests.class);
        // The response type is Void, so no body is parsed for this endpoint.
        Call<Void> call =
                userDataModuleRequests.submitPushTokenDetails(details);
        RequestHandler.getSharedInstance().makeRequest(listener,
                IAppConstant.IAPIQueue.CachePolicy.GET_DATA_FROM_URL_ONLY,
                call, 0, null);

    }

    /**
     * Sends the auth token with the plain generator and expects no response body.
     */
    public void submitFBAuthToken(SubmitAuthToken submitAuthToken,
                                  DataResponseListener listener) {
        userDataNetworkService.userDataModuleRequests =
                RequestGenerator
                        .createRequest(UserDataModuleRequests.class);
        Call<Void> call =
                userDataModuleRequests.submitFBAuthToken(submitAuthToken);
        RequestHandler.getSharedInstance().makeRequest(listener,
                IAppConstant.IAPIQueue.CachePolicy.GET_DATA_FROM_URL_ONLY,
                call, 0, null);

    }

    /**
     * Takes the same SubmitAuthToken type as submitFBAuthToken but builds the call with the V3
     * generator and expects a UserLoginResponse.
     */
    public void makeLogin(SubmitAuthToken submitAuthToken,
                          DataResponseListener listener) {
        userDataNetworkService.userDataModuleRequests =
                RequestGenerator
                        .createV3Request(UserDataModuleRequests.class);
        Call<UserLoginResponse> call =
                userDataModuleRequests.makeLogin(submitAuthToken);
        RequestHandler.getSharedInstance().makeRequest(listener,
                IAppConstant.IAPIQueue.CachePolicy.GET_DATA_FROM_URL_ONLY,
                call, 0, null);

    }

    /**
     * Posts question info with the plain generator; success yields a PostQuestionResponse.
     */
    public void submitQuestion(QuestionInfo questionInfo,
                               DataResponseListener listener) {
        userDataNetworkService.userDataModuleRequests =
                RequestGenerator
                        .createRequest(UserDataModuleRequests.class);
        Call<PostQuestionResponse> call =
                userDataModuleRequests.submitQuestionInfo(questionInfo);
        RequestHandler.getSharedInstance().makeRequest(listener,
                IAppConstant.IAPIQueue.CachePolicy.GET_DATA_FROM_URL_ONLY,
                call, 0, null);


    }

    /**
     * Transaction submission, sync, product lookup and the PayTM order call all use the V2
     * generator rather than the plain one.
     */
    public void submitTransactionId(UserTransaction userTransaction,
                                    DataResponseListener listener) {
        userDataNetworkService.userDataModuleRequests =
                RequestGenerator.
                        createV2Request(UserDataModuleRequests.class);
        Call<PurchaseTransactionResponse> call =
                userDataModuleRequests.submitTransactionID(userTransaction);
        RequestHandler.getSharedInstance().makeRequest(listener,
                IAppConstant.IAPIQueue.CachePolicy.GET_DATA_FROM_URL_ONLY,
                call, 0, null);

    }
    /**
     * Sends the sync request on the V2 interface; success yields a SyncResponse.
     */
    public void syncData(SyncRequest syncRequest,
                                    DataResponseListener listener) {
        userDataNetworkService.userDataModuleRequests =
                RequestGenerator.
                        createV2Request(UserDataModuleRequests.class);
        Call<SyncResponse> call =
                userDataModuleRequests.syncData(syncRequest);
        RequestHandler.getSharedInstance().makeRequest(listener,
                IAppConstant.IAPIQueue.CachePolicy.GET_DATA_FROM_URL_ONLY,
                call, 0, null);

    }

    /**
     * Fetches the payment history list for the given user id with the plain generator.
     */
    public void getPaymentHistory(String userId,
                                  DataResponseListener listener) {
        userDataNetworkService.userDataModuleRequests =
                RequestGenerator.createRequest(UserDataModuleRequests.class);
        Call<List<PaymentHistory>> call =
                userDataModuleRequests.getPaymentHistory(userId);
        RequestHandler.getSharedInstance().makeRequest(listener,
                IAppConstant.IAPIQueue.CachePolicy.GET_DATA_FROM_URL_ONLY,
                call, 0, null);
    }

    /**
     * Builds the request body here instead of taking one from the caller.
     */
    public void getRewardsFromServer(String userId,
                                     String transaction_id,
                                     DataResponseListener listener) {
        userDataNetworkService.userDataModuleRequests =
                RequestGenerator.createRequest(UserDataModuleRequests.class);
        AwardBody awardBody = new AwardBody();
        // userId fills the id field and transaction_id fills tmst, so swapping the two arguments
        // would send them in the wrong fields.
        awardBody.setId(userId);
        awardBody.setTmst(transaction_id);
        Call<PurchaseTransactionResponse> call =
                userDataModuleRequests.getRewards(awardBody);
        RequestHandler.getSharedInstance().makeRequest(listener,
                IAppConstant
                        .IAPIQueue
                        .CachePolicy
                        .GET_DATA_FROM_URL_ONLY, call, 0, null);

    }

    /**
     * Fetches the topic history list for the given user id with the plain generator.
     */
    public void getTopicsHistory(String userId,
                                 DataResponseListener listener) {
        userDataNetworkService.userDataModuleRequests =
                RequestGenerator.createRequest(UserDataModuleRequests.class);
        Call<List<TopicHistory>> call =
                userDataModuleRequests.getTopicsHistory(userId);
        RequestHandler.getSharedInstance().makeRequest(listener,
                IAppConstant.IAPIQueue.CachePolicy.GET_DATA_FROM_URL_ONLY,
                call, 0, null);
    }

    /**
     * Reports a payment error with the plain generator; the caller supplies all four values as
     * strings.
     */
    public void submitErrorOnServer(String error_msg,
                                    String error_code,
                                    String channel,
                                    String user_id,
                                    DataResponseListener listener) {
        userDataNetworkService.userDataModuleRequests =
                RequestGenerator.createRequest(UserDataModuleRequests.class);
        // Each argument maps to exactly one setter, and none is checked or altered first.
        PaymentErrorRequestBody requestBody = new PaymentErrorRequestBody();
        requestBody.setChannel(channel);
        requestBody.setErrorCode(error_code);
        requestBody.setErrorMsg(error_msg);
        requestBody.setUserId(user_id);
        Call<Void> call =
                userDataModuleRequests.submitError(requestBody);
        RequestHandler.getSharedInstance().makeRequest(listener,
                IAppConstant
                        .IAPIQueue
                        .CachePolicy.GET_DATA_FROM_URL_ONLY, call, 0, null);

    }

    /**
     * Requests pack details for the given PurchaseRequest on the V2 interface.
     */
    public void getProducts(PurchaseRequest purchaseRequest,
                            DataResponseListener listener) {
        userDataNetworkService.userDataModuleRequests =
                RequestGenerator.createV2Request(
                        UserDataModuleRequests.class);
        Call<PurchaseDto> call =
                userDataModuleRequests.getPackDetails(purchaseRequest);
        RequestHandler.getSharedInstance().makeRequest(listener,
                IAppConstant.IAPIQueue.CachePolicy.GET_DATA_FROM_URL_ONLY,
                call, 0, null);
    }

    /**
     * The context is used only to read the user id and time from shared preferences.
     */
    public void uploadPhotoStreamOnServer(Context context,
                                          File photoUpload,
                                          final DataResponseListener dataResponseListener) {
        // A null file returns before any interface or call is built, and the listener is never
        // called. A caller waiting on it receives no callback.
        if (photoUpload == null) {
            return;
        }
        userDataNetworkService.userDataModuleRequests =
                RequestGenerator.createRequest(
                        UserDataModuleRequests.class);
        // The whole file becomes the body of a single form part.
        RequestBody requestBody = RequestBody
                .create(
                        MediaType.parse("multipart/form-data"), photoUpload);
        // The part is named file. Its file name is the current epoch milliseconds plus .png, for
        // example 1234567890123.png, whatever the file's real name or format.
        MultipartBody.Part body = MultipartBody.Part.createFormData("file",
                System.currentTimeMillis() + ".png", requestBody);

        // The user id and time are read from shared preferences at this moment and sent alongside
        // the part.
        Call<PostQuestionResponse> call =
                userDataNetworkService.userDataModuleRequests
                        .uploadPhotoOnServer(SharedPreferenceUtility.getInstance().getUserId(context),
                                SharedPreferenceUtility.getInstance().getTime(context),
                                body);
        // Enqueued directly instead of through RequestHandler, so this method maps the outcome to
        // the listener itself.
        call.enqueue(new Callback<PostQuestionResponse>() {
            @Override
            public void onResponse(Call<PostQuestionResponse> call, Response<PostQuestionResponse> response) {
                // Success needs both a 2xx status and a non-null body; a 2xx reply with no body is
                // reported as a failure.
                if (response.isSuccessful() && response.body() != null) {
                    dataResponseListener.onSuccess(response.body());
                } else {
                    // Non-2xx replies and empty bodies both reach the listener as code 500 with
                    // null and an empty message, so the server's actual status code is not passed
                    // on.
                    dataResponseListener.onfailure(500, null, "");
                }
            }

            @Override
            public void onFailure(Call<PostQuestionResponse> call, Throwable t) {
                // Transport or conversion errors produce the same 500 report as a bad reply; the
                // Throwable is not passed to the listener.
                dataResponseListener.onfailure(500, null, "");
            }
        });

    }

    public void submitFeedback(String feedback, float rating, Context context,
                               DataResponseListener listener) {
        // The body is built before the interface is replaced, which is harmless because building
        // it does not touch that field.
        FeedbackRequest feedbackRequest = new FeedbackRequest();
        feedbackRequest.setFeedback(feedback);
        // The user id comes from shared preferences rather than from the caller.
        feedbackRequest.setUserId(SharedPreferenceUtility.getInstance().getUserId(context));
        // The float rating is cast to int, which truncates toward zero, then concatenated to text:
        // 4.7 becomes "4" and 3.0 becomes "3".
        feedbackRequest.setRating(""+(int)rating);

        userDataNetworkService.userDataModuleRequests =
                RequestGenerator
                        .createRequest(UserDataModuleRequests.class);
        Call<Void> call =
                userDataModuleRequests.submitFeedback(feedbackRequest);
        RequestHandler.getSharedInstance().makeRequest(listener,
                IAppConstant.IAPIQueue.CachePolicy.GET_DATA_FROM_URL_ONLY,
                call, 0, null);
    }

    /**
     * Sends the referral request with the plain generator and expects no response body.
     */
    public void submitReferralInfo(ReferralRequest request,
                                   DataResponseListener listener) {
        userDataNetworkService.userDataModuleRequests =
                RequestGenerator
                        .createRequest(UserDataModuleRequests.class);
        Call<Void> call =
                userDataModuleRequests.submitReferralInfo(request);
        RequestHandler.getSharedInstance().makeRequest(listener,
                IAppConstant.IAPIQueue.CachePolicy.GET_DATA_FROM_URL_ONLY,
                call, 0, null);

    }

    /**
     * Requests an order id and checksum on the V2 interface; success yields a PayTMResponse.
     */
    public void getOrderIDAndChecksum(PayTMRequest payTMRequest,
                                      DataResponseListener listener) {
        userDataNetworkService.userDataModuleRequests =
                RequestGenerator
                        .createV2Request(UserDataModuleRequests.class);
        Call<PayTMResponse> call =
                userDataModuleRequests.getOrderIDAndChecksum(payTMRequest);
        RequestHandler.getSharedInstance().makeRequest(listener,
                IAppConstant.IAPIQueue.CachePolicy.GET_DATA_FROM_URL_ONLY,
                call, 0, null);
    }

    /**
     * Preshan listing and answers use the PK generator, the only methods here that do.
     */
    public void getAllPreshan(String language,
                              DataResponseListener listener) {
        userDataNetworkService.userDataModuleRequests =
                RequestGenerator
                        .createPKRequest(UserDataModuleRequests.class);
        Call<PreshanKundliResponse> call =
                userDataModuleRequests.getAllPreshan(language);
        RequestHandler.getSharedInstance().makeRequest(listener,
                IAppConstant.IAPIQueue.CachePolicy.GET_DATA_FROM_URL_ONLY,
                call, 0, null);
    }

    /**
     * Both ids arrive as ints and are sent as strings.
     */
    public void getAnswer(final int questionId,
                             final int langId,
                             DataResponseListener listener) {
        userDataNetworkService.userDataModuleRequests =
                RequestGenerator
                        .createPKRequest(UserDataModuleRequests.class);
        // The first argument is always the literal "hin" whatever langId holds. Each id is turned
        // into a decimal string, so questionId 12 and langId 2 send "12" and "2".
        Call<AnswerModel> call =
                userDataModuleRequests.getAnswer("hin",
                        questionId + "",
                        langId + "");
        RequestHandler.getSharedInstance().makeRequest(listener,
                IAppConstant.IAPIQueue.CachePolicy.GET_DATA_FROM_URL_ONLY,
                call, 0, null);
    }
}
