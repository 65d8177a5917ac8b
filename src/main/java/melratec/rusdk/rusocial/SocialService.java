/*
 * Bridges native code to the Facebook SDK for login, user and friends lookups, posting, and
 * profile picture downloads, and reports each outcome through the native callback methods. create
 * must run first. It sets the activity, the callback manager that receives forwarded activity
 * results, and the Handler on which each Graph request is started asynchronously. Graph responses
 * are parsed into SocialUser objects. Picture downloads are matched back to users through a
 * URL-to-profile map that requestProfilePictures fills and the downloader callbacks read under the
 * same lock.
 */
package melratec.rusdk.rusocial;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import melratec.rusdk.rucore.RuActivityListener;
import melratec.rusdk.rucore.RuImageDownloader;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SocialService implements
    RuActivityListener,
    RuImageDownloader.RuImageDownloaderListener
{
    /**
     * Query parameter that sets a Google profile picture's size in pixels; requestProfilePictures
     * rewrites it.
     */
    private static final String PROFILE_PIC_URL_SIZE_SUBSTRING = "?sz=";

    /**
     * Network label stored on every user that createSocialUser parses successfully.
     */
    private static String SOCIAL_NETWORK = "Facebook";
    private static String SOCIAL_NETWORK_GOOGLE = "Google";

    private static final Logger LOGGER = Logger.getLogger("RuApp_" + SocialService.class.getName());

    //------------------- Native Interface -------------------------------
    public native void onLoginSuccess();
    public native void onLoginError(String errorMessage);
    public native void onSessionRequestUserSuccess(SocialUser user);
    public native void onSessionRequestUserFailure(String errorMessage);
    public native void onSessionRequestFriendsSuccess(SocialUser[] friends);
    public native void onSessionRequestFriendsFailure(String errorMessage);
    /**
     * The downloader handlers below ignore the boolean results of both picture callbacks.
     */
    public native boolean onSessionRequestProfilePictureSuccess(String userId, String socialNetwork, String pictureUrl,
                                                                 int pictureWidth, int pictureHeight,
                                                                 byte[] pictureData);
    public native boolean onSessionRequestProfilePictureFailure(String userId, String socialNetwork, String errorMessage);
    public native void onRequestPublishPermissionsSuccess();
    public native void onRequestPublishPermissionsFailure(String errorMessage);

    /**
     * Created in create and fed every activity result, so the SDK can finish its login dialogs.
     */
    private CallbackManager m_callbackManager;
    private Activity m_mainActivity;
    private RuImageDownloader.RuDownloadImagesTask m_dlProfilePictureTask;
    /**
     * Maps each requested picture URL to the user it belongs to; it is created with the download
     * task, and nothing in this class clears it.
     */
    private Map<String, ProfileId> m_dlProfilePictureUrlToProfileIdMapping;
    /**
     * Bound to the Looper of the thread that calls create; every Graph request is started on that
     * thread.
     */
    private Handler m_uiHandler;

    // Singleton pattern
    private static SocialService instance = null;
    /**
     * Lazily creates the single shared instance on the first call; it holds no SDK state until
     * create runs.
     */
    public static SocialService getInstance()
    {
        if(instance == null)
            instance = new SocialService();
        return instance;
    }
    private SocialService()
    { /* nothing done here */ }

    // ----------------------- RuActivityListener Implementation -----------------------
    public void onActivityStart()
    {}

    public void onActivityStop()
    {}

    public void onActivityDestroy()
    {}

    public void onActivityResume()
    {}

    public void onActivityPause()
    {}

    public boolean onActivityBackPressed()
    {
        return false;
    }

    /**
     * Forwards every result to the callback manager, which routes login results to the callback
     * registered in create; m_callbackManager is null until create has run.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data)
    {
        m_callbackManager.onActivityResult(requestCode, resultCode, data);
        return false;
    }

    public void onActivitySaveInstanceState(Bundle outState)
    {/* do nothing */}

    // ----------------------- Public Functions -----------------------
    public void create(Context applicationContext, Activity mainActivity)
    {
        // new Handler() needs a Looper on the calling thread, so create must be called from a
        // thread that has one.
        m_uiHandler = new Handler();

        m_mainActivity = mainActivity;
        // Initialises the SDK before the callback manager and LoginManager are used below.
        FacebookSdk.sdkInitialize(applicationContext);
        m_callbackManager = CallbackManager.Factory.create();
        // Callback registration
        LoginManager.getInstance().registerCallback(m_callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        onLoginSuccess();
                    }

                    @Override
                    public void onCancel() {
                        // A cancelled login is reported as an error with the message "Cancelled".
                        onLoginError("Cancelled");
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        onLoginError(exception.getMessage());
                    }
                });
    }

    public void login()
    {
        // Starts a read-permission login; the result comes back through onActivityResult to the
        // callback registered in create.
        LoginManager.getInstance().logInWithReadPermissions(m_mainActivity, Arrays.asList("public_profile", "user_friends"));
    }

    public void logout()
    {
        if (isLoggedIn()) {
            LoginManager.getInstance().logOut();
        }
    }

    public boolean isLoggedIn()
    {
        AccessToken token = AccessToken.getCurrentAccessToken();
        // Logged-in state is only the presence of a current access token.
        boolean result = (token != null);
        return result;
    }


    public void requestUser()
    {
        // When not logged in, the failure callback fires at once on the calling thread; otherwise
        // the result arrives later from the Graph callback.
        if (isLoggedIn()) {
            GraphRequest userRequest = createUserRequest(AccessToken.getCurrentAccessToken());
            userRequest.setCallback(new GraphRequest.Callback() {
                public void onCompleted(GraphResponse response) {
                    // handle the result
                    FacebookRequestError error = response.getError();
                    if (error != null)
                    {
                        LOGGER.info("requestUser::onCompleted() failure");
                        onSessionRequestUserFailure(error.getErrorMessage());
                    }
                    else
                    {
                        JSONObject root = response.getJSONObject();
                        // A parse failure does not reach the failure callback: createSocialUser
                        // returns a placeholder user, which is reported as a success.
                        SocialUser user = createSocialUser(root);

                        LOGGER.info("requestUser::onCompleted() success - id " + user.getId());
                        onSessionRequestUserSuccess(user);
                    }
                }
            });

            executeRequestAsynchronously(userRequest);
        }
        else
        {
            onSessionRequestUserFailure("requestUser() failure - Not logged in");
        }
    }

    private GraphRequest createUserRequest(AccessToken rAccessToken)
    {
        // Asks the Graph "me" path for id, name and picture, the fields that createSocialUser
        // reads.
        GraphRequest meRequest = GraphRequest.newGraphPathRequest(
                rAccessToken,
                "me",
                null);

        Bundle parameters = new Bundle();
        parameters.putString("fields", "id, name, picture");
        meRequest.setParameters(parameters);
        return meRequest;
    }


    /**
     * If the response has no "data" array, the friends failure callback fires.
     */
    public void requestFriends()
    {
        if (isLoggedIn()) {
            AccessToken accessToken = AccessToken.getCurrentAccessToken();
            GraphRequest friendsRequest = createFriendsRequest(accessToken);
            friendsRequest.setCallback(new GraphRequest.Callback() {
                public void onCompleted(GraphResponse response) {
                    // handle the result
                    FacebookRequestError error = response.getError();
                    if (error != null)
                    {
                        LOGGER.info("requestFriends::onCompleted() failure");
                        onSessionRequestFriendsFailure(error.getErrorMessage());
                    }
                    else
                    {
                        JSONObject root = response.getJSONObject();
                        LOGGER.info("response: " + root.toString());
                        // NOTE: The Social friends list sometimes does not exist in the response. But
                        //       this statement works properly
                        try {
                            // getJSONArray throws when "data" is missing or is not an array, and
                            // the catch below turns that into the failure callback.
                            JSONArray friends = root.getJSONArray("data");
                            SocialUser[] socialFriends = createSocialUsers(friends);

                            onSessionRequestFriendsSuccess(socialFriends);
                        }
                        catch(Exception ex)
                        {
                            LOGGER.info("requestFriends::onCompleted() no data array found");
                            onSessionRequestFriendsFailure("requestFriends() failure - no data array found");
                        }
                    }
                }
            });

            executeRequestAsynchronously(friendsRequest);
        }
        else
        {
            onSessionRequestFriendsFailure("requestFriends() failure - Not logged in");
        }
    }

    private GraphRequest createFriendsRequest(AccessToken rAccessToken)
    {
        GraphRequest friendsRequest = GraphRequest.newGraphPathRequest(
                rAccessToken,
                "me/friends",
                null);

        Bundle parameters = new Bundle();
        parameters.putString("fields", "id, name, picture");
        friendsRequest.setParameters(parameters);
        return friendsRequest;
    }

    /**
     * Starts the shared download task on the first call, then registers each URL with its owner
     * and queues all the URLs on that task. userIds and userIdOrigins are read by the same index
     * as profilePictureUrls, so they must be at least as long; a shorter one throws inside the try
     * and is only logged, with no callback.
     */
    public void requestProfilePictures(String[] userIds, String[] userIdOrigins, String[] profilePictureUrls, int pictureSize)
    {
        try {
            synchronized (this) {
                if (m_dlProfilePictureTask == null) {
                    // Width and height both come from pictureSize, but only on the first call;
                    // later calls reuse this task at its original size.
                    m_dlProfilePictureTask = RuImageDownloader.startTask(this, pictureSize, pictureSize);
                    m_dlProfilePictureUrlToProfileIdMapping = new HashMap<>();
                }

                int i;
                for (i = 0; i < profilePictureUrls.length; i++)
                {

                    // Handle Google's case for setting the profile picture size by adding a
                    // ?sz=<size-inpixels> parameter onto the end.
                    if (userIdOrigins[i].equals(SOCIAL_NETWORK_GOOGLE))
                    {
                        // With pictureSize 128, "photo.jpg?sz=50" is cut at the last "?sz=" to
                        // "photo.jpg" and rebuilt as "photo.jpg?sz=128". Anything after that
                        // marker is dropped, and a URL without the marker is kept as is.
                        int substrIndex = profilePictureUrls[i].lastIndexOf(PROFILE_PIC_URL_SIZE_SUBSTRING);
                        if (substrIndex != -1)
                        {
                            //  Clear the previous substring first.
                            profilePictureUrls[i] = profilePictureUrls[i].substring(0, substrIndex);
                            // Now add the substring back again.
                            profilePictureUrls[i] = profilePictureUrls[i] + PROFILE_PIC_URL_SIZE_SUBSTRING;
                            profilePictureUrls[i] = profilePictureUrls[i] + pictureSize;
                        }

                    }
                    ProfileId profileId = new ProfileId(userIds[i], userIdOrigins[i]);
                    // The adjusted URL is written back into the caller's array, so it serves as
                    // both the map key and the URL queued below, and download callbacks find the
                    // owner by the same string. A repeated URL keeps only its last owner.
                    m_dlProfilePictureUrlToProfileIdMapping.put(profilePictureUrls[i], profileId);
                }

                m_dlProfilePictureTask.addImages(profilePictureUrls);
            }
        }
        catch(Exception e)
        {
            LOGGER.info("requestProfilePictures() exception : " + e.getMessage());
        }
    }

    private SocialUser[] createSocialUsers(JSONArray rFriendsJsonArray)
    {
        // Entries that are not JSON objects print a stack trace and stay null, so the returned
        // array always has the input's length.
        int friendsCount = rFriendsJsonArray.length();
        SocialUser[] friends = new SocialUser[friendsCount];
        for(int i = 0; i < friendsCount; i++)
        {
            try
            {
                JSONObject friend = rFriendsJsonArray.getJSONObject(i);
                friends[i] = createSocialUser(friend);
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }

        return friends;
    }
    /**
     * Builds a user from a Graph object, using "id-unknown" and "name-unknown" for missing fields
     * and an empty URL for a missing picture. For {"id":"42","name":"Ann"} it returns id 42, name
     * Ann, an empty picture URL, network Facebook and an empty email. A picture object without
     * data.url throws and yields the all-placeholder user with network "none", losing the id and
     * name already read.
     */
    private SocialUser createSocialUser(JSONObject rFriendJson)
    {
        try
        {
            LOGGER.info(rFriendJson.toString());
            String id;
            if(rFriendJson.has("id") == true) {
                id = rFriendJson.getString("id");
            }
            else {
                id = "id-unknown";
            }
            // TODO: (IMPORTANT) Make this work on Google+ and Facebook both.
            String name;
            if(rFriendJson.has("name") == true) {
                name = rFriendJson.getString("name");
            }
            else {
                name = "name-unknown";
            }
            String pictureUrl = "";
            if(rFriendJson.has("picture") == true) {
                JSONObject picture = rFriendJson.getJSONObject("picture");
                JSONObject data = picture.getJSONObject("data");
                pictureUrl = data.getString("url");
            }
            SocialUser user = new SocialUser(id, name, pictureUrl, SOCIAL_NETWORK, "" /* "user email" */);
            return user;
        }
        catch(JSONException ex)
        {
            LOGGER.info("CreateSocialUser JSON parse error - " + ex.getMessage());
        }
        return new SocialUser("id-unknown", "name-unknown", "", "none", "");
    }

    /**
     * Posting to m_uiHandler starts executeAsync on the handler's thread, whatever thread called
     * the public method; create must have set the handler.
     */
    private void executeRequestAsynchronously(final GraphRequest request)
    {
        m_uiHandler.post(new Runnable() {
                             @Override
                             public void run() {
                                 request.executeAsync();

                             }
                         }
        );
    }

    public boolean hasPublishPermissions()
    {
        boolean retValue = false;
        AccessToken currentAccessToken = AccessToken.getCurrentAccessToken();

        // A missing token, or a token without a permission set, yields false.
        if ((currentAccessToken != null) && (currentAccessToken.getPermissions() != null))
        {
            retValue = currentAccessToken.getPermissions().contains("publish_actions");
        }

        return retValue;
    }

    public void requestPublishPermissions()
    {
        // The result comes through onActivityResult to the login callback registered in create, so
        // onLoginSuccess or onLoginError reports it.
        LoginManager.getInstance().logInWithPublishPermissions(m_mainActivity, Arrays.asList("publish_actions"));
    }

    public void postMessage(String targetUserId, String message)
    {
        if (isLoggedIn()) {
            Bundle params = new Bundle();
            params.putString("message", message);

            // For targetUserId "me" the path is "/me/feed"; when not logged in, nothing is posted.
            String postRequestPath = "/" + targetUserId + "/feed";

            GraphRequest postRequest = new GraphRequest(
                    AccessToken.getCurrentAccessToken(),
                    postRequestPath,
                    params,
                    HttpMethod.POST,
                    new GraphRequest.Callback() {
                        // The empty callback means the outcome of the post is not reported to
                        // native code.
                        public void onCompleted(GraphResponse response) {
                        }
                    }
            );

            executeRequestAsynchronously(postRequest);
        }
    }

    public void postFeed(SocialFeed feed)
    {
        if (isLoggedIn()) {
            ShareLinkContent content = new ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse(feed.mUrl))
                    .setContentDescription(feed.mDescription)
                    .setContentTitle(feed.mName)
                    .setImageUrl(Uri.parse(feed.mPictureUrl))
                    .build();

            // Shows the share dialog over the activity passed to create; nothing happens when not
            // logged in.
            ShareDialog.show(m_mainActivity, content);
        }
    }

    public void postRequest(SocialRequest request)
    {
        if (isLoggedIn()) {
        }
    }


    @Override
    public void onDownloadImageSuccess(String pictureUrl, int pictureWidth, int pictureHeight, byte[] pictureData)
    {
        // Shares the lock with requestProfilePictures, so the map is not read while it is being
        // filled. A download finishing before any request, or for a URL not in the map, is dropped
        // silently.
        synchronized (this) {
            if (m_dlProfilePictureUrlToProfileIdMapping != null) {
                ProfileId profileId = m_dlProfilePictureUrlToProfileIdMapping.get(pictureUrl);
                if (profileId != null) {
                    onSessionRequestProfilePictureSuccess(profileId.mId, profileId.mIdType, pictureUrl, pictureWidth, pictureHeight, pictureData);
                }
            }
        }
    }

    @Override
    public void onDownloadImageFailure(String pictureUrl, String errorMessage)
    {
        // Same lookup as the success path; unknown URLs produce no callback.
        synchronized (this) {
            if (m_dlProfilePictureUrlToProfileIdMapping != null) {
                ProfileId profileId = m_dlProfilePictureUrlToProfileIdMapping.get(pictureUrl);
                if (profileId != null) {
                    onSessionRequestProfilePictureFailure(profileId.mId, profileId.mIdType, errorMessage);
                }
            }
        }
    }

    private String getUserIdFromPictureUrl(String pictureUrl)
    {
        String id;
        int startSubstringIndex;

        startSubstringIndex = pictureUrl.lastIndexOf('/');
        String finalSubstring;
        finalSubstring = pictureUrl.substring(startSubstringIndex + 1);
        String[] parsedSubstring;
        parsedSubstring = finalSubstring.split("_");
        if (parsedSubstring.length > 2) {
            id = parsedSubstring[1];
        }
        else
        {
            id = "id-unknown";
        }

        return id;
    }
}
