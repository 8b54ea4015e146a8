/*
 * Builds and sends REST Assured requests for a set of user endpoints. UserApi gets a
 * RequestSpecBuilder from a caller-supplied Supplier, applies an optional stored customizer to it,
 * and hands it to one of the nested operation classes. Each operation fixes its HTTP method and
 * URI template, sets JSON headers and creates its own ResponseSpecBuilder. Callers then chain
 * body, path or query values and further request or response tweaks onto it. execute builds both
 * specs, sends the request and passes the Response to a caller handler, and executeAs also maps
 * the body into the operation's model type.
 */
package com.landalix.client.with_bugs.api;

import com.google.gson.reflect.TypeToken;
import com.landalix.client.with_bugs.model.AccountRequest;
import com.landalix.client.with_bugs.model.ChangePasswordRequest;
import com.landalix.client.with_bugs.model.ForgotPasswordRequest;
import com.landalix.client.with_bugs.model.LogoutResponse;
import com.landalix.client.with_bugs.model.PaginatedUserResponse;
import com.landalix.client.with_bugs.model.TokenResponse;
import com.landalix.client.with_bugs.model.UpdateResponse;
import com.landalix.client.with_bugs.model.UserRequest;
import com.landalix.client.with_bugs.model.UserResponse;

import io.restassured.RestAssured;
import io.restassured.builder.RequestSpecBuilder;
import io.restassured.builder.ResponseSpecBuilder;
import io.restassured.http.Method;
import io.restassured.response.Response;

import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

/**
 * Entry point that hands out one operation object per endpoint. Every operation starts from a
 * builder produced by the supplier and then shaped by the stored customizer.
 */
public class UserApi {
    /**
     * Called once per operation created, so getAllOperations calls it twelve times. Each operation
     * changes the builder it receives. If the supplier returned one shared instance, headers,
     * bodies and parameters set through one operation would show up in the others.
     */
    private Supplier<RequestSpecBuilder> reqSpecSupplier;
    /**
     * Optional and null until reqSpec(Consumer) is called. Only one customizer is kept, and a
     * later call replaces the earlier one.
     */
    private Consumer<RequestSpecBuilder> reqSpecCustomizer;

    /**
     * Private so that instances are only made through the static user factory.
     */
    private UserApi(Supplier<RequestSpecBuilder> reqSpecSupplier) {
        this.reqSpecSupplier = reqSpecSupplier;
    }
    /**
     * Static factory meant to be read as "user(...)" at the call site. It stores the supplier and
     * does not call it yet.
     */
    public static UserApi user(Supplier<RequestSpecBuilder> reqSpecSupplier) {
        return new UserApi(reqSpecSupplier);
    }
    /**
     * Runs at operation creation, so a customizer registered later does not reach operations that
     * already exist. The customizer runs before the operation constructor sets its Content-Type
     * and Accept. Any header of the same kind that the customizer sets may therefore be overridden
     * by the constructor.
     */
    private RequestSpecBuilder createReqSpec(){
        RequestSpecBuilder reqSpec = this.reqSpecSupplier.get();
        if (reqSpecCustomizer != null) {
            this.reqSpecCustomizer.accept(reqSpec);
        }
        return reqSpec;
    }

    /**
     * Builds one instance of each of the twelve operations, each with its own builder from
     * createReqSpec. It returns them as a fixed-size list that shares the Oper interface, for
     * example to run every endpoint with the same handler.
     */
    public List<Oper> getAllOperations(){
        return Arrays.asList(
            changePassword(),
            deleteUser(),
            forgotPassword(),
            getCurrentCustomerInfo(),
            getUser(),
            getUsers(),
            logOut(),
            loginCustomer(),
            refreshToken(),
            searchUser(),
            storeUser(),
            updateUser()
        );
    }

    /**
     * Each factory below follows this pattern: it creates a new operation around a newly prepared
     * builder, so two calls never share a response spec.
     */
    public ChangePasswordOper changePassword() {
        return new ChangePasswordOper(createReqSpec());
    }
    public DeleteUserOper deleteUser() {
        return new DeleteUserOper(createReqSpec());
    }
    public ForgotPasswordOper forgotPassword() {
        return new ForgotPasswordOper(createReqSpec());
    }
    public GetCurrentCustomerInfoOper getCurrentCustomerInfo() {
        return new GetCurrentCustomerInfoOper(createReqSpec());
    }
    public GetUserOper getUser() {
        return new GetUserOper(createReqSpec());
    }
    public GetUsersOper getUsers() {
        return new GetUsersOper(createReqSpec());
    }
    public LogOutOper logOut() {
        return new LogOutOper(createReqSpec());
    }
    public LoginCustomerOper loginCustomer() {
        return new LoginCustomerOper(createReqSpec());
    }
    public RefreshTokenOper refreshToken() {
        return new RefreshTokenOper(createReqSpec());
    }
    public SearchUserOper searchUser() {
        return new SearchUserOper(createReqSpec());
    }
    public StoreUserOper storeUser() {
        return new StoreUserOper(createReqSpec());
    }
    public UpdateUserOper updateUser() {
        return new UpdateUserOper(createReqSpec());
    }

    /**
     * Stores a customizer for all operations created from now on. The operation-level reqSpec
     * methods, by contrast, change one builder immediately. Returns this so it can be chained
     * after user(...).
     */
    public UserApi reqSpec(Consumer<RequestSpecBuilder> reqSpecCustomizer) {
        this.reqSpecCustomizer = reqSpecCustomizer;
        return this;
    }

    /**
     * POST to the change-password endpoint with a JSON body. The response is read as
     * UpdateResponse.
     */
    public static class ChangePasswordOper implements Oper {
        /**
         * Exposed as public constants so callers can refer to the method and URI of this
         * operation, for example when matching logs or stubs.
         */
        final public static Method REQ_METHOD = Method.POST;

        final public static String REQ_URI = "/users/change-password";

        private RequestSpecBuilder reqSpec;
        private ResponseSpecBuilder respSpec;

        /**
         * Content-Type is set because this operation sends a body. The operations without a body
         * set only Accept.
         */
        public ChangePasswordOper(RequestSpecBuilder reqSpec) {
           this.reqSpec = reqSpec;
           this.reqSpec.setContentType("application/json");
           this.reqSpec.setAccept("application/json");
           respSpec = new ResponseSpecBuilder();
        }

        /**
         * Both specs are built only here, so body, parameter and customizer calls made after
         * construction still take effect. Expectations added to respSpec are checked by REST
         * Assured as part of the request, before the handler sees the Response. Whatever the
         * handler returns is passed through unchanged.
         */
        @Override
        public <T> T execute(Function<Response, T> handler) {
            return handler.apply(RestAssured.given().spec(this.reqSpec.build()).
               expect().spec(respSpec.build()).
               when().request(REQ_METHOD, REQ_URI));
        }

        /**
         * The handler must return a Response, for example by logging and returning its argument.
         * That Response's body is then deserialized. The type comes from an anonymous TypeToken
         * subclass, which keeps the generic type at runtime.
         */
        public UpdateResponse executeAs(Function<Response, Response> handler) {
            Type resType = new TypeToken<UpdateResponse>(){}.getType();
            return this.execute(handler).as(resType);
        }

        /**
         * Passes the model object to the builder. REST Assured serializes it with the JSON content
         * type set in the constructor when the spec is built.
         */
        public ChangePasswordOper body(ChangePasswordRequest changePasswordRequest) {
            this.reqSpec.setBody(changePasswordRequest);
            return this;
        }

        /**
         * Applies the customizer to this operation's builder right away, unlike UserApi.reqSpec,
         * which stores its customizer for later operations.
         */
        public ChangePasswordOper reqSpec(Consumer<RequestSpecBuilder> reqSpecCustomizer){
            reqSpecCustomizer.accept(this.reqSpec);
            return this;
        }

        /**
         * Adds response expectations such as status code or headers. They are only checked when
         * execute runs.
         */
        public ChangePasswordOper respSpec(Consumer<ResponseSpecBuilder> respSpecCustomizer){
            respSpecCustomizer.accept(this.respSpec);
            return this;
        }

    }
    /**
     * DELETE on a single user. Its execute result is only what the handler returns, because this
     * class has no executeAs.
     */
    public static class DeleteUserOper implements Oper {
        final public static Method REQ_METHOD = Method.DELETE;

        final public static String REQ_URI = "/users/{userId}";

        private RequestSpecBuilder reqSpec;
        private ResponseSpecBuilder respSpec;
        /**
         * Name of the placeholder in REQ_URI. It has to match the text between the braces for the
         * path value to be substituted.
         */
        final public static String USER_ID_PATH = "userId";
        public DeleteUserOper(RequestSpecBuilder reqSpec) {
           this.reqSpec = reqSpec;
           this.reqSpec.setAccept("application/json");
           respSpec = new ResponseSpecBuilder();
        }

        @Override
        public <T> T execute(Function<Response, T> handler) {
            return handler.apply(RestAssured.given().spec(this.reqSpec.build()).
               expect().spec(respSpec.build()).
               when().request(REQ_METHOD, REQ_URI));
        }

        /**
         * Supplies the value for {userId}. It takes Object, so numbers and strings both work, and
         * the value is converted to text when the URI is resolved.
         */
        public DeleteUserOper userIdPath(Object userId) {
            this.reqSpec.addPathParam(USER_ID_PATH, userId);
            return this;
        }
        public DeleteUserOper reqSpec(Consumer<RequestSpecBuilder> reqSpecCustomizer){
            reqSpecCustomizer.accept(this.reqSpec);
            return this;
        }

        public DeleteUserOper respSpec(Consumer<ResponseSpecBuilder> respSpecCustomizer){
            respSpecCustomizer.accept(this.respSpec);
            return this;
        }

    }
    /**
     * POST to the forgot-password endpoint with a JSON body. The response is read as
     * UpdateResponse, the same model that changePassword uses.
     */
    public static class ForgotPasswordOper implements Oper {
        final public static Method REQ_METHOD = Method.POST;

        final public static String REQ_URI = "/users/forgot-password";

        private RequestSpecBuilder reqSpec;
        private ResponseSpecBuilder respSpec;

        public ForgotPasswordOper(RequestSpecBuilder reqSpec) {
           this.reqSpec = reqSpec;
           this.reqSpec.setContentType("application/json");
           this.reqSpec.setAccept("application/json");
           respSpec = new ResponseSpecBuilder();
        }

        @Override
        public <T> T execute(Function<Response, T> handler) {
            return handler.apply(RestAssured.given().spec(this.reqSpec.build()).
               expect().spec(respSpec.build()).
               when().request(REQ_METHOD, REQ_URI));
        }

        public UpdateResponse executeAs(Function<Response, Response> handler) {
            Type resType = new TypeToken<UpdateResponse>(){}.getType();
            return this.execute(handler).as(resType);
        }

        public ForgotPasswordOper body(ForgotPasswordRequest forgotPasswordRequest) {
            this.reqSpec.setBody(forgotPasswordRequest);
            return this;
        }

        public ForgotPasswordOper reqSpec(Consumer<RequestSpecBuilder> reqSpecCustomizer){
            reqSpecCustomizer.accept(this.reqSpec);
            return this;
        }

        public ForgotPasswordOper respSpec(Consumer<ResponseSpecBuilder> respSpecCustomizer){
            respSpecCustomizer.accept(this.respSpec);
            return this;
        }

    }
    /**
     * GET for the current user with no parameters. Which user is returned depends only on what the
     * request spec carries, such as credentials added through a customizer.
     */
    public static class GetCurrentCustomerInfoOper implements Oper {
        final public static Method REQ_METHOD = Method.GET;

        final public static String REQ_URI = "/users/me";

        private RequestSpecBuilder reqSpec;
        private ResponseSpecBuilder respSpec;

        public GetCurrentCustomerInfoOper(RequestSpecBuilder reqSpec) {
           this.reqSpec = reqSpec;
           this.reqSpec.setAccept("application/json");
           respSpec = new ResponseSpecBuilder();
        }

        @Override
        public <T> T execute(Function<Response, T> handler) {
            return handler.apply(RestAssured.given().spec(this.reqSpec.build()).
               expect().spec(respSpec.build()).
               when().request(REQ_METHOD, REQ_URI));
        }

        /**
         * Deserializes the body as a single UserResponse.
         */
        public UserResponse executeAs(Function<Response, Response> handler) {
            Type resType = new TypeToken<UserResponse>(){}.getType();
            return this.execute(handler).as(resType);
        }

        public GetCurrentCustomerInfoOper reqSpec(Consumer<RequestSpecBuilder> reqSpecCustomizer){
            reqSpecCustomizer.accept(this.reqSpec);
            return this;
        }

        public GetCurrentCustomerInfoOper respSpec(Consumer<ResponseSpecBuilder> respSpecCustomizer){
            respSpecCustomizer.accept(this.respSpec);
            return this;
        }

    }
    /**
     * GET for one user, chosen by the {userId} path value.
     */
    public static class GetUserOper implements Oper {
        final public static Method REQ_METHOD = Method.GET;

        final public static String REQ_URI = "/users/{userId}";

        private RequestSpecBuilder reqSpec;
        private ResponseSpecBuilder respSpec;
        final public static String USER_ID_PATH = "userId";
        public GetUserOper(RequestSpecBuilder reqSpec) {
           this.reqSpec = reqSpec;
           this.reqSpec.setAccept("application/json");
           respSpec = new ResponseSpecBuilder();
        }

        @Override
        public <T> T execute(Function<Response, T> handler) {
            return handler.apply(RestAssured.given().spec(this.reqSpec.build()).
               expect().spec(respSpec.build()).
               when().request(REQ_METHOD, REQ_URI));
        }

        public UserResponse executeAs(Function<Response, Response> handler) {
            Type resType = new TypeToken<UserResponse>(){}.getType();
            return this.execute(handler).as(resType);
        }

        /**
         * Same path-parameter mechanism as in DeleteUserOper, filling {userId} in this operation's
         * URI.
         */
        public GetUserOper userIdPath(Object userId) {
            this.reqSpec.addPathParam(USER_ID_PATH, userId);
            return this;
        }
        public GetUserOper reqSpec(Consumer<RequestSpecBuilder> reqSpecCustomizer){
            reqSpecCustomizer.accept(this.reqSpec);
            return this;
        }

        public GetUserOper respSpec(Consumer<ResponseSpecBuilder> respSpecCustomizer){
            respSpecCustomizer.accept(this.respSpec);
            return this;
        }

    }
    /**
     * GET on the user collection. This class has no paging setters, so query parameters can only
     * be added through reqSpec.
     */
    public static class GetUsersOper implements Oper {
        final public static Method REQ_METHOD = Method.GET;

        final public static String REQ_URI = "/users";

        private RequestSpecBuilder reqSpec;
        private ResponseSpecBuilder respSpec;

        public GetUsersOper(RequestSpecBuilder reqSpec) {
           this.reqSpec = reqSpec;
           this.reqSpec.setAccept("application/json");
           respSpec = new ResponseSpecBuilder();
        }

        @Override
        public <T> T execute(Function<Response, T> handler) {
            return handler.apply(RestAssured.given().spec(this.reqSpec.build()).
               expect().spec(respSpec.build()).
               when().request(REQ_METHOD, REQ_URI));
        }

        /**
         * Maps the body to PaginatedUserResponse rather than a plain list.
         */
        public PaginatedUserResponse executeAs(Function<Response, Response> handler) {
            Type resType = new TypeToken<PaginatedUserResponse>(){}.getType();
            return this.execute(handler).as(resType);
        }

        public GetUsersOper reqSpec(Consumer<RequestSpecBuilder> reqSpecCustomizer){
            reqSpecCustomizer.accept(this.reqSpec);
            return this;
        }

        public GetUsersOper respSpec(Consumer<ResponseSpecBuilder> respSpecCustomizer){
            respSpecCustomizer.accept(this.respSpec);
            return this;
        }

    }
    /**
     * Logout is sent as a GET without a body, and the response is read as LogoutResponse.
     */
    public static class LogOutOper implements Oper {
        final public static Method REQ_METHOD = Method.GET;

        final public static String REQ_URI = "/users/logout";

        private RequestSpecBuilder reqSpec;
        private ResponseSpecBuilder respSpec;

        public LogOutOper(RequestSpecBuilder reqSpec) {
           this.reqSpec = reqSpec;
           this.reqSpec.setAccept("application/json");
           respSpec = new ResponseSpecBuilder();
        }

        @Override
        public <T> T execute(Function<Response, T> handler) {
            return handler.apply(RestAssured.given().spec(this.reqSpec.build()).
               expect().spec(respSpec.build()).
               when().request(REQ_METHOD, REQ_URI));
        }

        /**
         * Deserializes the body as LogoutResponse.
         */
        public LogoutResponse executeAs(Function<Response, Response> handler) {
            Type resType = new TypeToken<LogoutResponse>(){}.getType();
            return this.execute(handler).as(resType);
        }

        public LogOutOper reqSpec(Consumer<RequestSpecBuilder> reqSpecCustomizer){
            reqSpecCustomizer.accept(this.reqSpec);
            return this;
        }

        public LogOutOper respSpec(Consumer<ResponseSpecBuilder> respSpecCustomizer){
            respSpecCustomizer.accept(this.respSpec);
            return this;
        }

    }
    /**
     * POST of the account credentials as JSON. The response is read as TokenResponse.
     */
    public static class LoginCustomerOper implements Oper {
        final public static Method REQ_METHOD = Method.POST;

        final public static String REQ_URI = "/users/login";

        private RequestSpecBuilder reqSpec;
        private ResponseSpecBuilder respSpec;

        public LoginCustomerOper(RequestSpecBuilder reqSpec) {
           this.reqSpec = reqSpec;
           this.reqSpec.setContentType("application/json");
           this.reqSpec.setAccept("application/json");
           respSpec = new ResponseSpecBuilder();
        }

        @Override
        public <T> T execute(Function<Response, T> handler) {
            return handler.apply(RestAssured.given().spec(this.reqSpec.build()).
               expect().spec(respSpec.build()).
               when().request(REQ_METHOD, REQ_URI));
        }

        /**
         * Same TokenResponse type as RefreshTokenOper, so login and refresh results can be handled
         * the same way.
         */
        public TokenResponse executeAs(Function<Response, Response> handler) {
            Type resType = new TypeToken<TokenResponse>(){}.getType();
            return this.execute(handler).as(resType);
        }

        /**
         * The AccountRequest becomes the JSON request body.
         */
        public LoginCustomerOper body(AccountRequest accountRequest) {
            this.reqSpec.setBody(accountRequest);
            return this;
        }

        public LoginCustomerOper reqSpec(Consumer<RequestSpecBuilder> reqSpecCustomizer){
            reqSpecCustomizer.accept(this.reqSpec);
            return this;
        }

        public LoginCustomerOper respSpec(Consumer<ResponseSpecBuilder> respSpecCustomizer){
            respSpecCustomizer.accept(this.respSpec);
            return this;
        }

    }
    /**
     * GET on the refresh endpoint with no body or parameters of its own. Any existing token has to
     * be added to the request spec by the caller.
     */
    public static class RefreshTokenOper implements Oper {
        final public static Method REQ_METHOD = Method.GET;

        final public static String REQ_URI = "/users/refresh";

        private RequestSpecBuilder reqSpec;
        private ResponseSpecBuilder respSpec;

        public RefreshTokenOper(RequestSpecBuilder reqSpec) {
           this.reqSpec = reqSpec;
           this.reqSpec.setAccept("application/json");
           respSpec = new ResponseSpecBuilder();
        }

        @Override
        public <T> T execute(Function<Response, T> handler) {
            return handler.apply(RestAssured.given().spec(this.reqSpec.build()).
               expect().spec(respSpec.build()).
               when().request(REQ_METHOD, REQ_URI));
        }

        /**
         * Deserializes the body as TokenResponse.
         */
        public TokenResponse executeAs(Function<Response, Response> handler) {
            Type resType = new TypeToken<TokenResponse>(){}.getType();
            return this.execute(handler).as(resType);
        }

        public RefreshTokenOper reqSpec(Consumer<RequestSpecBuilder> reqSpecCustomizer){
            reqSpecCustomizer.accept(this.reqSpec);
            return this;
        }

        public RefreshTokenOper respSpec(Consumer<ResponseSpecBuilder> respSpecCustomizer){
            respSpecCustomizer.accept(this.respSpec);
            return this;
        }

    }
    /**
     * GET search that returns a JSON array of users, filtered by the "q" query parameter.
     */
    public static class SearchUserOper implements Oper {
        final public static Method REQ_METHOD = Method.GET;

        final public static String REQ_URI = "/users/search";

        private RequestSpecBuilder reqSpec;
        private ResponseSpecBuilder respSpec;
        /**
         * Name of the query parameter written by qQuery.
         */
        final public static String Q_QUERY = "q";
        public SearchUserOper(RequestSpecBuilder reqSpec) {
           this.reqSpec = reqSpec;
           this.reqSpec.setAccept("application/json");
           respSpec = new ResponseSpecBuilder();
        }

        @Override
        public <T> T execute(Function<Response, T> handler) {
            return handler.apply(RestAssured.given().spec(this.reqSpec.build()).
               expect().spec(respSpec.build()).
               when().request(REQ_METHOD, REQ_URI));
        }

        /**
         * Deserializes into a List of UserResponse objects. The TypeToken keeps the element type,
         * so the list holds UserResponse rather than untyped maps.
         */
        public List<UserResponse> executeAs(Function<Response, Response> handler) {
            Type resType = new TypeToken<List<UserResponse>>(){}.getType();
            return this.execute(handler).as(resType);
        }

        /**
         * Passes every given value under the same name. qQuery("ann", "bob") therefore sends
         * q=ann&q=bob, and calling it with no arguments passes an empty value array.
         */
        public SearchUserOper qQuery(Object... q) {
            this.reqSpec.addQueryParam(Q_QUERY, q);
            return this;
        }
        public SearchUserOper reqSpec(Consumer<RequestSpecBuilder> reqSpecCustomizer){
            reqSpecCustomizer.accept(this.reqSpec);
            return this;
        }

        public SearchUserOper respSpec(Consumer<ResponseSpecBuilder> respSpecCustomizer){
            respSpecCustomizer.accept(this.respSpec);
            return this;
        }

    }
    /**
     * POST to the register endpoint with a UserRequest body. The response is read as the created
     * UserResponse.
     */
    public static class StoreUserOper implements Oper {
        final public static Method REQ_METHOD = Method.POST;

        final public static String REQ_URI = "/users/register";

        private RequestSpecBuilder reqSpec;
        private ResponseSpecBuilder respSpec;

        public StoreUserOper(RequestSpecBuilder reqSpec) {
           this.reqSpec = reqSpec;
           this.reqSpec.setContentType("application/json");
           this.reqSpec.setAccept("application/json");
           respSpec = new ResponseSpecBuilder();
        }

        @Override
        public <T> T execute(Function<Response, T> handler) {
            return handler.apply(RestAssured.given().spec(this.reqSpec.build()).
               expect().spec(respSpec.build()).
               when().request(REQ_METHOD, REQ_URI));
        }

        public UserResponse executeAs(Function<Response, Response> handler) {
            Type resType = new TypeToken<UserResponse>(){}.getType();
            return this.execute(handler).as(resType);
        }

        /**
         * Sets the new user's data as the JSON body.
         */
        public StoreUserOper body(UserRequest userRequest) {
            this.reqSpec.setBody(userRequest);
            return this;
        }

        public StoreUserOper reqSpec(Consumer<RequestSpecBuilder> reqSpecCustomizer){
            reqSpecCustomizer.accept(this.reqSpec);
            return this;
        }

        public StoreUserOper respSpec(Consumer<ResponseSpecBuilder> respSpecCustomizer){
            respSpecCustomizer.accept(this.respSpec);
            return this;
        }

    }
    /**
     * PUT to a single user, combining a UserRequest body with the {userId} path value. The
     * response is read as UpdateResponse.
     */
    public static class UpdateUserOper implements Oper {
        final public static Method REQ_METHOD = Method.PUT;

        final public static String REQ_URI = "/users/{userId}";

        private RequestSpecBuilder reqSpec;
        private ResponseSpecBuilder respSpec;
        final public static String USER_ID_PATH = "userId";
        public UpdateUserOper(RequestSpecBuilder reqSpec) {
           this.reqSpec = reqSpec;
           this.reqSpec.setContentType("application/json");
           this.reqSpec.setAccept("application/json");
           respSpec = new ResponseSpecBuilder();
        }

        @Override
        public <T> T execute(Function<Response, T> handler) {
            return handler.apply(RestAssured.given().spec(this.reqSpec.build()).
               expect().spec(respSpec.build()).
               when().request(REQ_METHOD, REQ_URI));
        }

        /**
         * Same UpdateResponse type that the password operations use.
         */
        public UpdateResponse executeAs(Function<Response, Response> handler) {
            Type resType = new TypeToken<UpdateResponse>(){}.getType();
            return this.execute(handler).as(resType);
        }

        /**
         * Sends the same UserRequest model as StoreUserOper, here as the replacement data for the
         * user named in the path.
         */
        public UpdateUserOper body(UserRequest userRequest) {
            this.reqSpec.setBody(userRequest);
            return this;
        }

        /**
         * Fills {userId} in the PUT URI, in the same way as in GetUserOper and DeleteUserOper.
         */
        public UpdateUserOper userIdPath(Object userId) {
            this.reqSpec.addPathParam(USER_ID_PATH, userId);
            return this;
        }
        public UpdateUserOper reqSpec(Consumer<RequestSpecBuilder> reqSpecCustomizer){
            reqSpecCustomizer.accept(this.reqSpec);
            return this;
        }

        /**
         * Adds expectations that execute checks before the handler runs.
         */
        public UpdateUserOper respSpec(Consumer<ResponseSpecBuilder> respSpecCustomizer){
            respSpecCustomizer.accept(this.respSpec);
            return this;
        }

    }
}
