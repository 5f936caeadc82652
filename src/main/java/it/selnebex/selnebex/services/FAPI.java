/*
 * Declares the client side of a fantasy-football-style REST backend as a Retrofit interface: each
 * abstract method maps one HTTP endpoint (path, verb, query, form or multipart fields) to a typed
 * Call whose body the configured converter decodes into the data classes, ListWrapper pages, plain
 * lists, raw JsonElement trees or loose maps. Authentication starts at the OAuth token endpoint,
 * which returns a TokenWrapper, and most other methods hit paths under "api/". Paged list
 * endpoints usually come in pairs, one taking a page number and one sending none. The string
 * constants at the top are plain identifiers and are not the URL paths used by the annotations.
 */
package it.selnebex.selnebex.services;

import com.google.gson.JsonElement;
import com.omashano.generalutils.ListWrapper;

import it.selnebex.selnebex.data.AdvBanner;
import it.selnebex.selnebex.data.ChallengeRoom;
import it.selnebex.selnebex.data.ChallengesRecap;
import it.selnebex.selnebex.data.DashboardRecap;
import it.selnebex.selnebex.data.DashboardUser;
import it.selnebex.selnebex.data.Fixture;
import it.selnebex.selnebex.data.FixtureFormation;
import it.selnebex.selnebex.data.Formation;
import it.selnebex.selnebex.data.LRequest;
import it.selnebex.selnebex.data.League;
import it.selnebex.selnebex.data.LeagueKind;
import it.selnebex.selnebex.data.News;
import it.selnebex.selnebex.data.Player;
import it.selnebex.selnebex.data.Prize;
import it.selnebex.selnebex.data.Team;
import it.selnebex.selnebex.data.TokenWrapper;
import it.selnebex.selnebex.data.User;
import it.selnebex.selnebex.data.Week;
import it.selnebex.selnebex.data.WeekDatetimeInfo;

import java.util.HashMap;
import java.util.List;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Retrofit builds the implementation at runtime through Retrofit.create, so every method here must
 * carry exactly one HTTP verb annotation and annotate each parameter. Calling a method only builds
 * a Call; nothing is sent until execute or enqueue, and a Call runs once, so a retry needs clone.
 * Paths have no leading slash, so they resolve relative to the Retrofit base URL, which must end
 * with "/".
 */
public interface FAPI {

    /**
     * Interface fields are implicitly public static final, so these are compile-time constants.
     * Their values differ from the request paths (API_GET_ME is "get_me" while getMe requests
     * "api/me"), so changing one never changes where a request goes.
     */
    String API_GET_ME ="get_me";

    String API_GET_WEEKS ="get_weeks";
    String API_GET_ACTIVE_WEEK ="get_active_week";
    String API_GET_FUTURE_WEEKS ="get_future_weeks";
    String API_GET_WEEK_DATETIME_INFO ="get_weel_datetime_info";

    String API_GET_FIXTURES ="get_fixtures";
    String API_GET_FIXTURE_FORMATION ="get_fixture_formation";
    String API_GET_PLAYED_FIXTURES ="get_played_fixtures";
    String API_GET_PLAYED_FIXTURE_FORMATION ="get_played_fixture_formation";

    String API_GET_PLAYERS ="get_players";

    String API_GET_USER_FORMATION ="get_user_formation";
    String API_GET_USER_LASTWEEK_FORMATION ="get_user_last_week_formation";
    String API_GET_FORMATIONS ="get_formations";
    String API_POST_USER_FORMATION ="post_user_formation";

    String API_GET_DASHBOARD = "get_dashboard";
    String API_GET_USER_DASHBOARD = "get_user_dashboard";
    String API_GET_LAST_WEEK_BEST = "get_last_week_best";
    String API_GET_LEAGUE_LAST_WEEK_BEST = "get_league_last_week_best";
    String API_GET_ACTIVE_SEASON_BEST = "get_active_season_best";
    String API_GET_LEAGUE_ACTIVE_SEASON_BEST = "get_league_active_season_best";

    String API_GET_ACTIVE_SEASON_BEST_COINS ="get_active_season_best_coins";
    String API_GET_LAST_WEEK_BEST_COINS ="get_last_week_best_coins";

    String API_GET_PRIZES ="get_prizes";

    String API_GET_USERS ="get_users";
    String API_GET_USER ="get_user";

    String API_GET_MY_LEAGUES ="get_my_leagues";
    String API_POST_LEAGUE = "post_league";
    String API_GET_LEAGUE = "get_league";
    String API_GET_LEAGUES = "get_leagues";
    String API_PUT_LEAGUE = "put_league";
    String API_POST_LEAGUE_LEAVE = "post_league_leave";
    String API_POST_LEAGUE_JOIN = "post_league_join";
    String API_DELETE_LEAGUE_USER = "delete_league_user";
    String API_INVITE_USERS = "invite_users";
    String API_INVITABLE_USERS = "invitable_users";
    String API_GET_REQUESTS = "get_requests";
    String API_GET_INVITES = "get_invites";
    String API_ACCEPT_INVITE_REQUEST = "accept_invite_request";
    String API_DELETE_REQUEST = "delete_request";
    String API_POST_REQUEST_INVITE = "request_invite";
    String API_GET_LEAGUE_KINDS = "get_league_kinds";
    String API_GET_LEAGUE_USERS = "get_league_users";
    String API_UPDATE_LEAGUE_IMAGE = "post_league_image";

    String API_GET_ADS = "advertisements";
    String API_VALIDATE_PURCHASE = "validate_purchase";

    String API_GET_ME_FOLLOWERS = "get_me_followers";
    String API_GET_ME_FOLLOWING = "get_me_following";
    String API_GET_USER_FOLLOWERS = "get_user_followers";
    String API_GET_USER_FOLLOWING = "get_user_following";
    String API_POST_FOLLOW_USER = "post_follow_user";
    String API_POST_UNFOLLOW_USER = "post_unfollow_user";
    String API_POST_UNLOCK_USER = "unlock_user";
    String API_POST_BLOCK_USER = "block_user";

    String API_CHALLENGES_RECAP = "challenges_recap";
    String API_GET_CHALLENGE_ROOM = "challenge_room_details";
    String API_GET_CHALLENGE_ROOMS = "challenges_rooms";
    String API_FIND_PRIVATE_ROOMS = "find_private_rooms";
    String API_GET_CHALLENGE_COFIGS = "challenge_configs";
    String API_GET_CHALLENGE_MEMBERS = "challenge_members";
    String API_ENTER_PRIVATE_ROOM = "enter_private_room";
    String API_POST_ENTER_CHALLENGE = "challenge_enter";
    String API_POST_CREATE_PRIVATE_CHALLENGE = "create_private";

    String API_REGISTER = "register";
    String API_REFRESH_TOKEN = "refresh_token";
    String API_LOGIN = "login";
    String API_LOGIN_SOCIAL = "login_social";
    String API_GET_NEWS = "get_news";
    String API_GET_AVAILABLE_TEAMS = "get_available_teams";

    /**
     * Password login as an OAuth 2.0 token request: the five fields are sent form-encoded in the
     * POST body, and the caller's grant_type value tells the token endpoint which grant is meant.
     * postRefreshToken posts to the same path and differs only in sending refresh_token instead of
     * username and password.
     */
    @POST("oauth/token")
    @FormUrlEncoded
    Call<TokenWrapper> postLogin(
            @Field("client_id") String clientId,
            @Field("client_secret") String clientSecret,
            @Field("grant_type") String grantType,
            @Field("username") String userName,
            @Field("password") String password
    );

    @POST("oauth/token")
    @FormUrlEncoded
    Call<TokenWrapper> postRefreshToken(
            @Field("client_id") String clientId,
            @Field("client_secret") String clientSecret,
            @Field("grant_type") String grantType,
            @Field("refresh_token") String refreshToken
    );

    /**
     * Unlike postLogin this goes through the app's own "api/login-social" route, sending the
     * provider token and provider name, yet it decodes into the same TokenWrapper so both login
     * paths can be handled alike.
     */
    @POST("api/login-social")
    @FormUrlEncoded
    Call<TokenWrapper> loginSocial(
            @Field("token") String socialToken,
            @Field("type") String socialProvider
    );

    /**
     * The week list comes back as a paged ListWrapper, while the future weeks below are decoded as
     * a plain List, so the two responses need different handling even though both hold Week
     * objects.
     */
    @GET("api/weeks/listall")
    Call<ListWrapper<Week>> getWeeks(@Query("page") int pageNumber);

    @GET("api/weeks/active")
    Call<Week> getActiveWeek();

    @GET("api/weeks/future")
    Call<List<Week>> getFutureWeeks();

    /**
     * The int is written into the {userId} segment of the path; a primitive int can never be null,
     * so the segment is always filled.
     */
    @GET("api/users/{userId}")
    Call<User> getUser(
            @Path("userId") int userId
    );

    @GET("api/users")
    Call<ListWrapper<User>> getUsers(
            @Query("user_name") String userName,
            @Query("page") int pageNumber
    );

    /**
     * This overload sends no page parameter at all; the overload below adds one. The same pairing
     * is used for following, user followers, news and leagues.
     */
    @GET("api/me/followers")
    Call<ListWrapper<User>> getMeFollowers();

    @GET("api/me/followers")
    Call<ListWrapper<User>> getMeFollowers(
            @Query("page") int pageNumber
    );

    @GET("api/me/followed")
    Call<ListWrapper<User>> getMeFollowing();

    @GET("api/me/followed")
    Call<ListWrapper<User>> getMeFollowing(
            @Query("page") int pageNumber
    );

    @GET("api/users/{userId}/followers")
    Call<ListWrapper<User>> getUserFollowers(
        @Path("userId") int userId
    );

    @GET("api/users/{userId}/followers")
    Call<ListWrapper<User>> getUserFollowers(
        @Path("userId") int userId,
        @Query("page") int pageNumber
    );

    @GET("api/users/{userId}/followed")
    Call<ListWrapper<User>> getUserFollowing(
            @Path("userId") int userId
    );

    @GET("api/users/{userId}/followed")
    Call<ListWrapper<User>> getUserFollowing(
            @Path("userId") int userId,
            @Query("page") int pageNumber
    );

    /**
     * Follow, unfollow, block and unblock only get an untyped map back, so callers must read the
     * reply by key rather than through a data class.
     */
    @POST("api/users/{userId}/follow")
    Call<HashMap<String, Object>> followUser(
            @Path("userId") int userId
    );

    @POST("api/users/{userId}/unfollow")
    Call<HashMap<String, Object>> unfollowUser(
            @Path("userId") int userId
    );

    /**
     * The method name says unlock, but the request goes to the unblock route under the current
     * user's followers.
     */
    @POST("api/me/followers/{userId}/unblock")
    Call<HashMap<String, Object>> unlockUser(
            @Path("userId") int userId
    );

    @POST("api/me/followers/{userId}/block")
    Call<HashMap<String, Object>> blockUser(
            @Path("userId") int userId
    );

    @GET("api/leagues/{league_id}")
    Call<League> getLeague(
            @Path("league_id") int leagueId
    );

    /**
     * Returns the same DashboardRecap shape as getDashboardRecap, but for the user whose id fills
     * the path rather than for the authenticated user.
     */
    @GET("api/users/{userId}/last-week")
    Call<DashboardRecap> getUserDashboardRecap(
            @Path("userId") int userId
    );

    @GET("api/challenges/recap")
    Call<ChallengesRecap> challengesRecap();

    @GET("api/me/last-week")
    Call<DashboardRecap> getDashboardRecap();



    @GET("api/news")
    Call<ListWrapper<News>> getNews(
            @Query("page") int pageNumber
    );

    @GET("api/news")
    Call<ListWrapper<News>> getNews();

    /**
     * Every leaderboard method takes a page and returns a ListWrapper of DashboardUser; the league
     * variants add the league id as the {id} path segment.
     */
    @GET("api/leaderboard/last-week")
    Call<ListWrapper<DashboardUser>> getLastWeekBest(
            @Query("page") int pageNumber
    );

    @GET("api/leaderboard/leagues/{id}/last-week")
    Call<ListWrapper<DashboardUser>> getLeagueLastWeekBest(
            @Path("id") int leagueId,
            @Query("page") int pageNumber
    );

    @GET("api/leaderboard/active-season")
    Call<ListWrapper<DashboardUser>> getActiveSeasonBest(
            @Query("page") int pageNumber
    );

    @GET("api/leaderboard/leagues/{id}/active-season")
    Call<ListWrapper<DashboardUser>> getLeagueActiveSeasonBest(
            @Path("id") int leagueId,
            @Query("page") int pageNumber
    );

    @GET("api/leaderboard/active-season-coins")
    Call<ListWrapper<DashboardUser>> getActiveSeasonBestCoins(
            @Query("page") int pageNumber
    );

    @GET("api/leaderboard/last-week-coins")
    Call<ListWrapper<DashboardUser>> getLastWeekBestCoins(
            @Query("page") int pageNumber
    );

    /**
     * Prizes are not paged and are decoded as a plain list.
     */
    @GET("api/leaderboard/prizes")
    Call<List<Prize>> getPrizes();

    /**
     * The escaped quotes inside the part name close the name value early, so the part's
     * Content-Disposition header also carries filename="image.png" and the server sees the image
     * as a file upload. Every argument must already be a RequestBody.
     */
    @POST("api/register")
    @Multipart
    Call<TokenWrapper> register(
            @Part("image\"; filename=\"image.png\" ") RequestBody file,
            @Part("firstname") RequestBody firstName,
            @Part("lastname") RequestBody lastName,
            @Part("nickname") RequestBody userName,
            @Part("email") RequestBody eMail,
            @Part("password") RequestBody password,
            @Part("password_confirmation") RequestBody passwordConfirm
    );

    @POST("api/register")
    @Multipart
    Call<TokenWrapper> register(
            @Part("image\"; filename=\"image.png\" ") RequestBody file,
            @Part("firstname") RequestBody firstName,
            @Part("lastname") RequestBody lastName,
            @Part("nickname") RequestBody userName,
            @Part("email") RequestBody eMail,
            @Part("password") RequestBody password,
            @Part("password_confirmation") RequestBody passwordConfirm,
            @Part("born_date") RequestBody born,
            @Part("public_data") RequestBody publicData,
            @Part("agree_1") RequestBody agree1,
            @Part("agree_2") RequestBody agree2,
            @Part("agree_3") RequestBody agree3,
            @Part("agree_4") RequestBody agree4
    );

    @PUT("api/me")
    @FormUrlEncoded
    Call<User> putMe(
            @Field("firstname") String firstName,
            @Field("lastname") String lastName,
            @Field("nickname") String userName,
            @Field("password") String password,
            @Field("password_confirmation") String passwordConfirm,
            @Field("born_date") String born,
            @Field("public_data") Integer publicData,
            @Field("agree_1") Integer agree_1,
            @Field("agree_2") Integer agree_2,
            @Field("agree_3") Integer agree_3,
            @Field("agree_4") Integer agree_4
    );

    @GET("api/me")
    Call<User> getMe();

    /**
     * The players endpoint has four overloads that add filters step by step; primitive int filters
     * such as position_id and page are always sent, while String and Integer ones are dropped when
     * null.
     */
    @GET("api/players")
    Call<ListWrapper<Player>> getPlayers();

    @GET("api/players")
    Call<ListWrapper<Player>> getPlayers(
            @Query("position_id") int positionId,
            @Query("page") int pageNumber
    );

    @GET("api/players")
    Call<ListWrapper<Player>> getPlayers(
            @Query("name") String playerName,
            @Query("position_id") int positionId,
            @Query("page") int pageNumber
    );

    /**
     * Each list element becomes its own "selected_players[]" or "benched_players[]" query pair,
     * with encoded=false so Retrofit percent-encodes the brackets and values. An empty or null
     * list adds no pairs.
     */
    @GET("api/players")
    Call<ListWrapper<Player>> getPlayers(
            @Query("name") String playerName,
            @Query("position_id") int positionId,
            @Query("page") int pageNumber,
            @Query("price_min") int price_min,
            @Query("price_max") int price_max,
            @Query("sort") String sort,
            @Query("order") String order,
            @Query("team_id") Integer team_id,
            @Query(value="selected_players[]", encoded=false) List<Integer> selectedIds,
            @Query(value="benched_players[]", encoded=false) List<Integer> benchedIds
    );

    /**
     * In a multipart request a part that is not a RequestBody, such as this Integer, is turned
     * into a body by a converter registered with Retrofit, so one able to handle Integer must be
     * configured. The response is left as Object.
     */
    @POST("api/formations/store")
    @Multipart
    Call<Object> postUserFormation(
            @Part("module") Integer module,
            @Part("players") RequestBody players
    );

    /**
     * The current and last-week user formations both come back as a bare list of Player rather
     * than a Formation object.
     */
    @GET("api/formations/userformation")
    Call<List<Player>> getUserFormation();

    @GET("api/formations/userformation-lastweek")
    Call<List<Player>> getUserLastWeekFormation();

    @GET("api/formations")
    Call<List<Formation>> getFormations();

    @GET("api/fixtures")
    Call<List<Fixture>> getFixtures();

    /**
     * The week id is a path segment while page is a query parameter, so e.g. week 12, page 2
     * requests "api/fixtures/12/played?page=2".
     */
    @GET("api/fixtures/{weekId}/played")
    Call<ListWrapper<Fixture>> getPlayedFixtures(
            @Path("weekId") int weekId,
            @Query("page") int page
    );

    @GET("api/weeks/datetime-info")
    Call<WeekDatetimeInfo> getWeekDatetimeInfo();

    @GET("api/fixtures/{fixtureId}/formations")
    Call<FixtureFormation> getFixtureFormation(
            @Path("fixtureId") int fixtureId
    );

    @GET("api/fixtures/{fixtureId}/played-formation")
    Call<FixtureFormation> getPlayedFixtureFormation(
            @Path("fixtureId") int fixtureId
    );

    /**
     * The boxed Integer fields can be null, and null form fields are not sent, so an update can
     * change only the name. createLeague below posts the same fields to "api/leagues".
     */
    @PUT("api/leagues/{league_id}")
    @FormUrlEncoded
    Call<League> updateLeague(
            @Path("league_id") int leagueId,
            @Field("name") String name,
            @Field("league_kind_id") Integer kind_id,
            @Field("show_seasonal_leaderboard") Integer season,
            @Field("start_week_id") Integer startWeek
    );

    @POST("api/leagues")
    @FormUrlEncoded
    Call<League> createLeague(
            @Field("name") String name,
            @Field("league_kind_id") Integer kind_id,
            @Field("show_seasonal_leaderboard") Integer season,
            @Field("start_week_id") Integer startWeek
    );

    @GET("api/me/leagues")
    Call<ListWrapper<League>> getMyLeagues();

    @GET("api/me/leagues")
    Call<ListWrapper<League>> getMyLeagues(
            @Query("page") Integer page
    );

    @GET("api/leagues")
    Call<ListWrapper<League>> getLeagues();

    @GET("api/leagues")
    Call<ListWrapper<League>> getLeagues(
            @Query("name") String name,
            @Query("page") Integer page
    );

    @GET("api/leagues/kinds")
    Call<List<LeagueKind>> getLeagueKinds();

    /**
     * Leaving and joining differ in reply: leave returns a loose map while join is decoded as a
     * User.
     */
    @POST("api/me/leagues/{id}/leave")
    Call<HashMap<String, Object>> leaveLeague(
            @Path("id") int leagueId
    );

    @POST("api/leagues/{id}/join")
    Call<User> joinLeague(
            @Path("id") int leagueId
    );

    /**
     * Both path segments are required ints, so a league id and a user id are always needed to
     * remove a member.
     */
    @DELETE("api/leagues/{id}/users/{userId}")
    Call<HashMap<String, Object>> deleteLeagueUser(
            @Path("id") int leagueId,
            @Path("userId") int userId
    );

    @GET("api/leagues/{id}/users")
    Call<ListWrapper<User>> getLeagueUsers(@Path("id") int leagueId, @Query("page") int page);

    @GET("api/me/invites")
    Call<ListWrapper<LRequest>> getLeagueInvites(@Query("page") int page);

    @GET("api/me/requests")
    Call<ListWrapper<LRequest>> getLeagueRequests(@Query("page") int page);

    @DELETE("api/me/requests/{id}")
    Call<HashMap<String, Object>> deleteRequest(@Path("id") int requestId);

    /**
     * Accepting goes through two routes: this one takes a league's request by league and request
     * id, while acceptInvite takes an invite addressed to the current user by request id alone.
     */
    @POST("api/leagues/{league_id}/requests/{request_id}/accept")
    Call<HashMap<String, Object>> acceptRequest(
            @Path("league_id") int leagueId,
            @Path("request_id") int requestId
    );

    @POST("api/me/requests/{id}/accept")
    Call<HashMap<String, Object>> acceptInvite(@Path("id") int requestId);

    /**
     * Declines a request on the league side, using the same two-id path shape as acceptRequest but
     * with DELETE.
     */
    @DELETE("api/leagues/{league_id}/requests/{id}")
    Call<HashMap<String, Object>> deleteInvite(
            @Path("league_id") int leagueId,
            @Path("id") int requestId
    );

    @POST("api/leagues/{id}/join-request")
    Call<HashMap<String, Object>> requestLeagueInvite(
            @Path("id") int leagueId
    );

    /**
     * Each id in the list becomes a separate "invitee_ids[]" form field, so one POST can invite
     * several users; an empty list sends no such fields.
     */
    @POST("api/leagues/{id}/requests/invite-users")
    @FormUrlEncoded
    Call<HashMap<String, Object>> inviteUsers(
            @Path("id") int leagueId,
            @Field("invitee_ids[]") List<Integer> userIds
    );

    /**
     * Overload of inviteUsers for a single user; the user id is a path segment here instead of a
     * form field.
     */
    @POST("api/leagues/{id}/users/{user_id}/invite")
    Call<HashMap<String, Object>> inviteUsers(
            @Path("id") int leagueId,
            @Path("user_id") int userId
    );

    /**
     * A null username drops the user_name filter but keeps the league id and page.
     */
    @GET("api/leagues/{league}/users/available")
    Call<ListWrapper<User>> getInvitableUsers(
            @Path("league") int leagueId,
            @Query("user_name") String username,
            @Query("page") int pageNumber
    );

    /**
     * Uses the same filename-in-part-name form as register, so the league image arrives as a file
     * named image.png. The reply is not typed.
     */
    @Multipart
    @POST("api/leagues/{id}/saveImage")
    Call<Object> updateLeagueImage(
            @Path("id") int leagueId,
            @Part("image\"; filename=\"image.png\" ") RequestBody file
    );

    /**
     * Same image upload for the current user, but the reply is decoded into the updated User.
     */
    @Multipart
    @POST("api/me/image")
    Call<User> updateMeImage(
            @Part("image\"; filename=\"image.png\" ") RequestBody file
    );

    /**
     * The int formation_ad query value is always sent, so a caller must pick a value even when no
     * filter is meant.
     */
    @GET("api/advertisements")
    Call<ListWrapper<AdvBanner>> getAds(
            @Query("formation_ad") int formationAd
    );

    /**
     * The reply is kept as a raw JsonElement instead of a data class, so the caller must read its
     * fields by hand. Both system and receipt are sent form-encoded.
     */
    @POST("api/in-app-purchase/validate")
    @FormUrlEncoded
    Call<JsonElement> validatePurchase(
            @Field("system") String system,
            @Field("receipt") String receipt
    );

    @GET("api/teams/available")
    Call<List<Team>> getAvailableTeams();

    /**
     * Challenge configurations are likewise returned as an untyped JsonElement tree.
     */
    @GET("api/challenge-configurations")
    Call<JsonElement> getChallengeConfigs();

    /**
     * The password, when given, travels as a URL query parameter; when null it is left out of the
     * URL.
     */
    @GET("api/challenges/{room_id}")
    Call<ChallengeRoom> getChallengeRoomDetails(
            @Path("room_id") int roomId,
            @Query("password") String psw
    );

    @GET("api/challenges/{room_id}/users")
    Call<ListWrapper<User>> getChallengeMembers(
            @Path("room_id") int roomId,
            @Query("page") int page
    );

    @GET("api/challenges")
    Call<ListWrapper<ChallengeRoom>> getChallengeRooms(
            @Query("page") int page
    );

    /**
     * Entering a private room sends the password in the form body, unlike the details call above,
     * which puts it in the URL.
     */
    @POST("api/challenges/enter/{room_id}")
    @FormUrlEncoded
    Call<ChallengeRoom> enterPrivateRoom(
            @Path("room_id") int roomId,
            @Field("password") String psw
    );

    /**
     * room_size and entry_fee are boxed here, so a null one is not sent; createPrivateChallenge
     * below takes primitive ints, so both are always sent there.
     */
    @POST("api/challenges/enter")
    @FormUrlEncoded
    Call<ChallengeRoom> enterChallenge(
            @Field("room_size") Integer room_size,
            @Field("entry_fee") Integer entry_fee
    );

    @POST("api/challenges/create-private")
    @FormUrlEncoded
    Call<ChallengeRoom> createPrivateChallenge(
            @Field("name") String name,
            @Field("password") String psw,
            @Field("room_size") int room_size,
            @Field("entry_fee") int entry_fee
    );

    /**
     * A null roomName drops the room_name filter and keeps only paging.
     */
    @GET("api/challenges/find-rooms")
    Call<ListWrapper<ChallengeRoom>> findRooms(
            @Query("room_name") String roomName,
            @Query("page") int page
    );

    /**
     * Registers a push token with its type and environment; all three are form fields that are
     * left out when null, and the reply is not typed.
     */
    @FormUrlEncoded
    @POST("api/me/push-token")
    Call<Object> setPushToken(
            @Field("token") String token,
            @Field("type") String type,
            @Field("environment") String environment
    );

}
