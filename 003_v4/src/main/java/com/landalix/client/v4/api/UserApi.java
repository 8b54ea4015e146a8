/*
 * Builds and sends REST-assured HTTP requests for the user endpoints and optionally turns the JSON
 * replies into model objects. UserApi is the entry point: it gets a fresh RequestSpecBuilder from
 * the supplier, runs an optional shared customizer on it, and passes it to one operation class per
 * endpoint. Each operation fixes its HTTP method and relative URI and sets JSON headers in its
 * constructor. Fluent setters then add a body, path or query parameters and spec tweaks. execute
 * builds both specs, sends the request and hands the Response to a caller function. executeAs also
 * deserializes the body into the endpoint's reply model. Everything that changes a builder must
 * happen before execute, because the specs are built only at that point.
 */
package com.landalix.client.v4.api;

import com.google.gson.reflect.TypeToken;
import com.landalix.client.v4.model.AccountRequest;
import com.landalix.client.v4.model.ChangePasswordRequest;
import com.landalix.client.v4.model.ForgotPasswordRequest;
import com.landalix.client.v4.model.LogoutResponse;
import com.landalix.client.v4.model.PaginatedUserResponse;
import com.landalix.client.v4.model.TokenResponse;
import com.landalix.client.v4.model.UpdateResponse;
import com.landalix.client.v4.model.UserRequest;
import com.landalix.client.v4.model.UserResponse;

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

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import static io.restassured.RestAssured.given;

/**
 * Factory for user-endpoint operations: every factory method below takes a new builder from
 * createReqSpec, so operations never share request state unless the supplier itself hands out the
 * same builder twice.
 */
public class UserApi {
    /**
     * Called once per created operation. Each operation mutates the builder it receives (headers,
     * body, parameters), so the supplier should return a new instance on each get(). A reused
     * instance would carry one operation's settings into the next.
     */
    private Supplier<RequestSpecBuilder> reqSpecSupplier;
    /**
     * Optional hook applied to every builder produced after it is set. It stays null until
     * reqSpec(...) is called, and createReqSpec skips it while null.
     */
    private Consumer<RequestSpecBuilder> reqSpecCustomizer;

    /**
     * Private so that instances are obtained through the static user(...) factory.
     */
    private UserApi(Supplier<RequestSpecBuilder> reqSpecSupplier) {
        this.reqSpecSupplier = reqSpecSupplier;
    }

    /**
     * Entry point, e.g. UserApi.user(() -> new RequestSpecBuilder().setBaseUri(...)). Nothing is
     * sent here; the supplier is only stored and is first called when an operation is created.
     */
    public static UserApi user(Supplier<RequestSpecBuilder> reqSpecSupplier) {
        return new UserApi(reqSpecSupplier);
    }

    /**
     * Runs for each operation factory call. The customizer runs here, before the operation
     * constructor, so the constructor's setContentType/setAccept calls overwrite any content type
     * or Accept value the shared customizer set.
     */
    private RequestSpecBuilder createReqSpec() {
        RequestSpecBuilder reqSpec = reqSpecSupplier.get();
        // The null check lets a UserApi with no shared customizer work; the builder is then
        // returned exactly as the supplier gave it.
        if(reqSpecCustomizer != null) {
            reqSpecCustomizer.accept(reqSpec);
        }
        return reqSpec;
    }

    /**
     * POST /users/change-password
     */
    public static class ChangePasswordOper implements Oper {
        /**
         * Method and URI used by execute. The URI is relative and is resolved against whatever
         * base URI and base path the supplied builder or REST-assured defaults carry.
         */
        public static final Method REQ_METHOD = Method.POST;
        public static final String REQ_URI = "/users/change-password";

        /**
         * reqSpec belongs to this one operation and collects body, headers and parameters.
         * respSpec is created fresh here and holds response expectations, empty until
         * respSpec(...) adds some.
         */
        private RequestSpecBuilder reqSpec;
        private ResponseSpecBuilder respSpec;

        /**
         * This endpoint takes a body, so the constructor sets both the JSON content type, used to
         * serialize the body, and the JSON Accept header. Later calls to this operation's
         * reqSpec(...) can still override them because they run after construction.
         */
        public ChangePasswordOper(RequestSpecBuilder reqSpec) {
            this.reqSpec = reqSpec;
            reqSpec.setContentType("application/json");
            reqSpec.setAccept("application/json");
            respSpec = new ResponseSpecBuilder();
        }

        /**
         * Sends one request using the builder's state at the time of the call, so calling execute
         * twice sends two requests. The handler receives the raw Response and its return value is
         * passed through unchanged, e.g. execute(r -> r.statusCode()) yields an Integer.
         */
        @Override
        public <T> T execute(Function<Response, T> handler) {
            // Both specs are built here rather than in the constructor, so that body, parameter
            // and spec changes chained before execute are included. Expectations added through
            // respSpec are checked by REST-assured as part of this call, and a mismatch raises an
            // error before the handler runs.
            Response resp = given().spec(
                        reqSpec.build()
                    )
                    .expect()
                        .spec(respSpec.build())
                    .when()
                        .request(REQ_METHOD, REQ_URI);

            // The handler is applied after the request and any response checks. It may throw,
            // validate or extract, and its result is what the caller gets.
            return handler.apply(resp);
        }

        /**
         * The handler must return a Response, usually r -> r or a step that validates first. That
         * Response's body is then mapped to UpdateResponse. A body that does not match the model
         * makes as(...) throw rather than return a partly filled object.
         */
        public UpdateResponse executeAs(Function<Response, Response> handler) {
            Type respModelType = new TypeToken<UpdateResponse>(){}.getType();
            // The TypeToken yields a java.lang.reflect.Type for UpdateResponse. REST-assured's
            // as(Type) deserializes with the object mapper it picks, based on the response content
            // type or its configuration.
            return execute(handler).as(respModelType);
        }

        /**
         * Stores the request object on the builder. It is serialized as JSON when execute builds
         * the spec, not here, so changes made to the object before execute are included.
         */
        public ChangePasswordOper body(@Nullable ChangePasswordRequest changePasswordRequest) {
            reqSpec.setBody(changePasswordRequest);
            return this;
        }

        /**
         * Applies the customizer at once to this operation's builder, unlike UserApi.reqSpec,
         * which stores its customizer for later builders. It can add auth, headers or filters for
         * this request only.
         */
        public ChangePasswordOper reqSpec(Consumer<RequestSpecBuilder> reqSpecCustomizer) {
            reqSpecCustomizer.accept(reqSpec);
            return this;
        }

        /**
         * Adds response expectations, e.g. r -> r.expectStatusCode(200). They are checked when
         * execute sends the request.
         */
        public ChangePasswordOper respSpec(Consumer<ResponseSpecBuilder> respSpecCustomizer) {
            respSpecCustomizer.accept(respSpec);
            return this;
        }
    }

    /**
     * DELETE /users/{userId}
     */
    public static class DeleteUserOper implements Oper {
        /**
         * The {userId} placeholder in the URI must be filled through userIdPath before execute.
         */
        public static final Method REQ_METHOD = Method.DELETE;
        public static final String REQ_URI = "/users/{userId}";

        private RequestSpecBuilder reqSpec;
        private ResponseSpecBuilder respSpec;

        /**
         * Only Accept is set, because this operation has no body setter, so no request content
         * type is needed.
         */
        public DeleteUserOper(RequestSpecBuilder reqSpec) {
            this.reqSpec = reqSpec;
            reqSpec.setAccept("application/json");
            respSpec = new ResponseSpecBuilder();
        }

        /**
         * Unlike most operations, this one has no executeAs. The caller reads the reply only
         * through the handler, e.g. execute(r -> r.statusCode()).
         */
        @Override
        public <T> T execute(Function<Response, T> handler) {
            Response resp = given().spec(
                        reqSpec.build()
                    )
                    .expect()
                        .spec(respSpec.build())
                    .when()
                        .request(REQ_METHOD, REQ_URI);

            return handler.apply(resp);
        }


        /**
         * Must equal the placeholder name inside REQ_URI for addPathParam to replace it.
         */
        public static final String USER_ID_PATH = "userId";
        /**
         * The value is converted to its string form in the URI, e.g. userIdPath(42) makes the
         * request line DELETE /users/42.
         */
        public DeleteUserOper userIdPath(Object userId) {
            reqSpec.addPathParam(USER_ID_PATH, userId);
            return this;
        }

        public DeleteUserOper reqSpec(Consumer<RequestSpecBuilder> reqSpecCustomizer) {
            reqSpecCustomizer.accept(reqSpec);
            return this;
        }

        public DeleteUserOper respSpec(Consumer<ResponseSpecBuilder> respSpecCustomizer) {
            respSpecCustomizer.accept(respSpec);
            return this;
        }
    }

    /**
     * POST /users/forgot-password
     */
    public static class ForgotPasswordOper implements Oper {
        /**
         * Posts a ForgotPasswordRequest body and maps the reply to UpdateResponse, in the same way
         * as the change-password operation.
         */
        public static final Method REQ_METHOD = Method.POST;
        public static final String REQ_URI = "/users/forgot-password";

        private RequestSpecBuilder reqSpec;
        private ResponseSpecBuilder respSpec;

        public ForgotPasswordOper(RequestSpecBuilder reqSpec) {
            this.reqSpec = reqSpec;
            reqSpec.setContentType("application/json");
            reqSpec.setAccept("application/json");
            respSpec = new ResponseSpecBuilder();
        }

        @Override
        public <T> T execute(Function<Response, T> handler) {
            Response resp = given().spec(
                        reqSpec.build()
                    )
                    .expect()
                        .spec(respSpec.build())
                    .when()
                        .request(REQ_METHOD, REQ_URI);

            return handler.apply(resp);
        }

        public UpdateResponse executeAs(Function<Response, Response> handler) {
            Type respModelType = new TypeToken<UpdateResponse>(){}.getType();
            return execute(handler).as(respModelType);
        }

        /**
         * Sets the JSON body that execute serializes with the content type set in the constructor.
         */
        public ForgotPasswordOper body(@Nullable ForgotPasswordRequest forgotPasswordRequest) {
            reqSpec.setBody(forgotPasswordRequest);
            return this;
        }

        public ForgotPasswordOper reqSpec(Consumer<RequestSpecBuilder> reqSpecCustomizer) {
            reqSpecCustomizer.accept(reqSpec);
            return this;
        }

        public ForgotPasswordOper respSpec(Consumer<ResponseSpecBuilder> respSpecCustomizer) {
            respSpecCustomizer.accept(respSpec);
            return this;
        }
    }

    /**
     * GET /users/me
     */
    public static class GetCurrentCustomerInfoOper implements Oper {
        /**
         * Takes no path or query parameters. Which user is returned depends on the credentials the
         * request carries, so auth must come from the supplier, the shared customizer or this
         * operation's reqSpec(...).
         */
        public static final Method REQ_METHOD = Method.GET;
        public static final String REQ_URI = "/users/me";

        private RequestSpecBuilder reqSpec;
        private ResponseSpecBuilder respSpec;

        /**
         * Only the Accept header is set; GET requests here carry no body.
         */
        public GetCurrentCustomerInfoOper(RequestSpecBuilder reqSpec) {
            this.reqSpec = reqSpec;
            reqSpec.setAccept("application/json");
            respSpec = new ResponseSpecBuilder();
        }

        @Override
        public <T> T execute(Function<Response, T> handler) {
            Response resp = given().spec(
                        reqSpec.build()
                    )
                    .expect()
                        .spec(respSpec.build())
                    .when()
                        .request(REQ_METHOD, REQ_URI);

            return handler.apply(resp);
        }

        /**
         * Maps the reply to UserResponse. The handler must pass a Response through, e.g. r ->
         * r.then().statusCode(200).extract().response() to check before mapping.
         */
        public UserResponse executeAs(Function<Response, Response> handler) {
            Type respModelType = new TypeToken<UserResponse>(){}.getType();
            return execute(handler).as(respModelType);
        }

        public GetCurrentCustomerInfoOper reqSpec(Consumer<RequestSpecBuilder> reqSpecCustomizer) {
            reqSpecCustomizer.accept(reqSpec);
            return this;
        }

        public GetCurrentCustomerInfoOper respSpec(Consumer<ResponseSpecBuilder> respSpecCustomizer) {
            respSpecCustomizer.accept(respSpec);
            return this;
        }
    }

    /**
     * GET /users/{userId}
     */
    public static class GetUserOper implements Oper {
        /**
         * Same URI template as delete and update, but with GET. The user id again comes from
         * userIdPath.
         */
        public static final Method REQ_METHOD = Method.GET;
        public static final String REQ_URI = "/users/{userId}";

        private RequestSpecBuilder reqSpec;
        private ResponseSpecBuilder respSpec;

        public GetUserOper(RequestSpecBuilder reqSpec) {
            this.reqSpec = reqSpec;
            reqSpec.setAccept("application/json");
            respSpec = new ResponseSpecBuilder();
        }

        @Override
        public <T> T execute(Function<Response, T> handler) {
            Response resp = given().spec(
                        reqSpec.build()
                    )
                    .expect()
                        .spec(respSpec.build())
                    .when()
                        .request(REQ_METHOD, REQ_URI);

            return handler.apply(resp);
        }

        public UserResponse executeAs(Function<Response, Response> handler) {
            Type respModelType = new TypeToken<UserResponse>(){}.getType();
            return execute(handler).as(respModelType);
        }


        public static final String USER_ID_PATH = "userId";
        /**
         * Fills {userId}, e.g. userIdPath("abc") makes the request GET /users/abc.
         */
        public GetUserOper userIdPath(Object userId) {
            reqSpec.addPathParam(USER_ID_PATH, userId);
            return this;
        }

        public GetUserOper reqSpec(Consumer<RequestSpecBuilder> reqSpecCustomizer) {
            reqSpecCustomizer.accept(reqSpec);
            return this;
        }

        public GetUserOper respSpec(Consumer<ResponseSpecBuilder> respSpecCustomizer) {
            respSpecCustomizer.accept(respSpec);
            return this;
        }
    }

    /**
     * GET /users
     */
    public static class GetUsersOper implements Oper {
        /**
         * Lists users one page at a time. The reply maps to PaginatedUserResponse.
         */
        public static final Method REQ_METHOD = Method.GET;
        public static final String REQ_URI = "/users";

        private RequestSpecBuilder reqSpec;
        private ResponseSpecBuilder respSpec;

        public GetUsersOper(RequestSpecBuilder reqSpec) {
            this.reqSpec = reqSpec;
            reqSpec.setAccept("application/json");
            respSpec = new ResponseSpecBuilder();
        }

        @Override
        public <T> T execute(Function<Response, T> handler) {
            Response resp = given().spec(
                        reqSpec.build()
                    )
                    .expect()
                        .spec(respSpec.build())
                    .when()
                        .request(REQ_METHOD, REQ_URI);

            return handler.apply(resp);
        }

        /**
         * Deserializes the page wrapper type, not a list of users, so callers read the users from
         * inside PaginatedUserResponse.
         */
        public PaginatedUserResponse executeAs(Function<Response, Response> handler) {
            Type respModelType = new TypeToken<PaginatedUserResponse>(){}.getType();
            return execute(handler).as(respModelType);
        }


        public static final String PAGE_QUERY = "page";
        /**
         * Varargs are passed straight to addQueryParam, so pageQuery(2) sends GET /users?page=2.
         * Without this call no page parameter is sent, and the server decides which page to
         * return.
         */
        public GetUsersOper pageQuery(Object... page) {
            reqSpec.addQueryParam(PAGE_QUERY, page);
            return this;
        }

        public GetUsersOper reqSpec(Consumer<RequestSpecBuilder> reqSpecCustomizer) {
            reqSpecCustomizer.accept(reqSpec);
            return this;
        }

        public GetUsersOper respSpec(Consumer<ResponseSpecBuilder> respSpecCustomizer) {
            respSpecCustomizer.accept(respSpec);
            return this;
        }
    }

    /**
     * GET /users/logout
     */
    public static class LogOutOper implements Oper {
        /**
         * A GET with no body or parameters. The session or token to end must be attached through
         * request customization.
         */
        public static final Method REQ_METHOD = Method.GET;
        public static final String REQ_URI = "/users/logout";

        private RequestSpecBuilder reqSpec;
        private ResponseSpecBuilder respSpec;

        public LogOutOper(RequestSpecBuilder reqSpec) {
            this.reqSpec = reqSpec;
            reqSpec.setAccept("application/json");
            respSpec = new ResponseSpecBuilder();
        }

        @Override
        public <T> T execute(Function<Response, T> handler) {
            Response resp = given().spec(
                        reqSpec.build()
                    )
                    .expect()
                        .spec(respSpec.build())
                    .when()
                        .request(REQ_METHOD, REQ_URI);

            return handler.apply(resp);
        }

        /**
         * Maps the reply to LogoutResponse, a different model from the UpdateResponse used by the
         * password operations.
         */
        public LogoutResponse executeAs(Function<Response, Response> handler) {
            Type respModelType = new TypeToken<LogoutResponse>(){}.getType();
            return execute(handler).as(respModelType);
        }

        public LogOutOper reqSpec(Consumer<RequestSpecBuilder> reqSpecCustomizer) {
            reqSpecCustomizer.accept(reqSpec);
            return this;
        }

        public LogOutOper respSpec(Consumer<ResponseSpecBuilder> respSpecCustomizer) {
            respSpecCustomizer.accept(respSpec);
            return this;
        }
    }

    /**
     * POST /users/login
     */
    public static class LoginCustomerOper implements Oper {
        /**
         * Posts an AccountRequest as JSON and receives a TokenResponse. Authenticated operations
         * need that token added through a reqSpec customizer.
         */
        public static final Method REQ_METHOD = Method.POST;
        public static final String REQ_URI = "/users/login";

        private RequestSpecBuilder reqSpec;
        private ResponseSpecBuilder respSpec;

        public LoginCustomerOper(RequestSpecBuilder reqSpec) {
            this.reqSpec = reqSpec;
            reqSpec.setContentType("application/json");
            reqSpec.setAccept("application/json");
            respSpec = new ResponseSpecBuilder();
        }

        @Override
        public <T> T execute(Function<Response, T> handler) {
            Response resp = given().spec(
                        reqSpec.build()
                    )
                    .expect()
                        .spec(respSpec.build())
                    .when()
                        .request(REQ_METHOD, REQ_URI);

            return handler.apply(resp);
        }

        /**
         * Same reply model as RefreshTokenOper, so both login and refresh can feed one
         * token-handling path.
         */
        public TokenResponse executeAs(Function<Response, Response> handler) {
            Type respModelType = new TypeToken<TokenResponse>(){}.getType();
            return execute(handler).as(respModelType);
        }

        /**
         * Marked nullable. What the server does with a missing body is not handled here; the
         * builder simply stores what is given.
         */
        public LoginCustomerOper body(@Nullable AccountRequest accountRequest) {
            reqSpec.setBody(accountRequest);
            return this;
        }

        public LoginCustomerOper reqSpec(Consumer<RequestSpecBuilder> reqSpecCustomizer) {
            reqSpecCustomizer.accept(reqSpec);
            return this;
        }

        public LoginCustomerOper respSpec(Consumer<ResponseSpecBuilder> respSpecCustomizer) {
            respSpecCustomizer.accept(respSpec);
            return this;
        }
    }

    /**
     * GET /users/refresh
     */
    public static class RefreshTokenOper implements Oper {
        /**
         * A GET that returns a TokenResponse. Any existing credential it needs must already be on
         * the builder from customization.
         */
        public static final Method REQ_METHOD = Method.GET;
        public static final String REQ_URI = "/users/refresh";

        private RequestSpecBuilder reqSpec;
        private ResponseSpecBuilder respSpec;

        /**
         * No content type is set because there is no body; only Accept is set.
         */
        public RefreshTokenOper(RequestSpecBuilder reqSpec) {
            this.reqSpec = reqSpec;
            reqSpec.setAccept("application/json");
            respSpec = new ResponseSpecBuilder();
        }

        @Override
        public <T> T execute(Function<Response, T> handler) {
            Response resp = given().spec(
                        reqSpec.build()
                    )
                    .expect()
                        .spec(respSpec.build())
                    .when()
                        .request(REQ_METHOD, REQ_URI);

            return handler.apply(resp);
        }

        public TokenResponse executeAs(Function<Response, Response> handler) {
            Type respModelType = new TypeToken<TokenResponse>(){}.getType();
            return execute(handler).as(respModelType);
        }

        public RefreshTokenOper reqSpec(Consumer<RequestSpecBuilder> reqSpecCustomizer) {
            reqSpecCustomizer.accept(reqSpec);
            return this;
        }

        public RefreshTokenOper respSpec(Consumer<ResponseSpecBuilder> respSpecCustomizer) {
            respSpecCustomizer.accept(respSpec);
            return this;
        }
    }

    /**
     * GET /users/search
     */
    public static class SearchUserOper implements Oper {
        /**
         * Search with a term and a page number. Both are optional query parameters, and the reply
         * has the same paged model as GetUsersOper.
         */
        public static final Method REQ_METHOD = Method.GET;
        public static final String REQ_URI = "/users/search";

        private RequestSpecBuilder reqSpec;
        private ResponseSpecBuilder respSpec;

        public SearchUserOper(RequestSpecBuilder reqSpec) {
            this.reqSpec = reqSpec;
            reqSpec.setAccept("application/json");
            respSpec = new ResponseSpecBuilder();
        }

        @Override
        public <T> T execute(Function<Response, T> handler) {
            Response resp = given().spec(
                        reqSpec.build()
                    )
                    .expect()
                        .spec(respSpec.build())
                    .when()
                        .request(REQ_METHOD, REQ_URI);

            return handler.apply(resp);
        }

        public PaginatedUserResponse executeAs(Function<Response, Response> handler) {
            Type respModelType = new TypeToken<PaginatedUserResponse>(){}.getType();
            return execute(handler).as(respModelType);
        }


        public static final String Q_QUERY = "q";
        /**
         * Adds the search term as parameter q, e.g. qQuery("ann").pageQuery(3) sends q=ann and
         * page=3 with GET /users/search.
         */
        public SearchUserOper qQuery(Object... q) {
            reqSpec.addQueryParam(Q_QUERY, q);
            return this;
        }

        public static final String PAGE_QUERY = "page";
        /**
         * Uses the same parameter name as GetUsersOper.pageQuery, and its values are passed
         * through as varargs in the same way.
         */
        public SearchUserOper pageQuery(Object... page) {
            reqSpec.addQueryParam(PAGE_QUERY, page);
            return this;
        }

        public SearchUserOper reqSpec(Consumer<RequestSpecBuilder> reqSpecCustomizer) {
            reqSpecCustomizer.accept(reqSpec);
            return this;
        }

        public SearchUserOper respSpec(Consumer<ResponseSpecBuilder> respSpecCustomizer) {
            respSpecCustomizer.accept(respSpec);
            return this;
        }
    }

    /**
     * POST /users/register
     */
    public static class StoreUserOper implements Oper {
        /**
         * Posts a UserRequest to the register URI and maps the created user to UserResponse.
         */
        public static final Method REQ_METHOD = Method.POST;
        public static final String REQ_URI = "/users/register";

        private RequestSpecBuilder reqSpec;
        private ResponseSpecBuilder respSpec;

        public StoreUserOper(RequestSpecBuilder reqSpec) {
            this.reqSpec = reqSpec;
            reqSpec.setContentType("application/json");
            reqSpec.setAccept("application/json");
            respSpec = new ResponseSpecBuilder();
        }

        @Override
        public <T> T execute(Function<Response, T> handler) {
            Response resp = given().spec(
                        reqSpec.build()
                    )
                    .expect()
                        .spec(respSpec.build())
                    .when()
                        .request(REQ_METHOD, REQ_URI);

            return handler.apply(resp);
        }

        public UserResponse executeAs(Function<Response, Response> handler) {
            Type respModelType = new TypeToken<UserResponse>(){}.getType();
            return execute(handler).as(respModelType);
        }

        public StoreUserOper body(@Nonnull UserRequest userRequest) {
            reqSpec.setBody(userRequest);
            return this;
        }

        public StoreUserOper reqSpec(Consumer<RequestSpecBuilder> reqSpecCustomizer) {
            reqSpecCustomizer.accept(reqSpec);
            return this;
        }

        public StoreUserOper respSpec(Consumer<ResponseSpecBuilder> respSpecCustomizer) {
            respSpecCustomizer.accept(respSpec);
            return this;
        }
    }

    /**
     * PUT /users/{userId}
     */
    public static class UpdateUserOper implements Oper {
        /**
         * Combines a path parameter and a JSON body. Both userIdPath and body should be called
         * before execute.
         */
        public static final Method REQ_METHOD = Method.PUT;
        public static final String REQ_URI = "/users/{userId}";

        private RequestSpecBuilder reqSpec;
        private ResponseSpecBuilder respSpec;

        public UpdateUserOper(RequestSpecBuilder reqSpec) {
            this.reqSpec = reqSpec;
            reqSpec.setContentType("application/json");
            reqSpec.setAccept("application/json");
            respSpec = new ResponseSpecBuilder();
        }

        @Override
        public <T> T execute(Function<Response, T> handler) {
            Response resp = given().spec(
                        reqSpec.build()
                    )
                    .expect()
                        .spec(respSpec.build())
                    .when()
                        .request(REQ_METHOD, REQ_URI);

            return handler.apply(resp);
        }

        public UpdateResponse executeAs(Function<Response, Response> handler) {
            Type respModelType = new TypeToken<UpdateResponse>(){}.getType();
            return execute(handler).as(respModelType);
        }

        /**
         * Uses the same UserRequest model as registration. The reply is mapped to UpdateResponse
         * rather than UserResponse.
         */
        public UpdateUserOper body(@Nonnull UserRequest userRequest) {
            reqSpec.setBody(userRequest);
            return this;
        }


        public static final String USER_ID_PATH = "userId";
        /**
         * E.g. updateUser().userIdPath(7).body(req) sends PUT /users/7 with req serialized as
         * JSON.
         */
        public UpdateUserOper userIdPath(Object userId) {
            reqSpec.addPathParam(USER_ID_PATH, userId);
            return this;
        }

        public UpdateUserOper reqSpec(Consumer<RequestSpecBuilder> reqSpecCustomizer) {
            reqSpecCustomizer.accept(reqSpec);
            return this;
        }

        public UpdateUserOper respSpec(Consumer<ResponseSpecBuilder> respSpecCustomizer) {
            respSpecCustomizer.accept(respSpec);
            return this;
        }
    }

    /**
     * Builds one new operation for each of the twelve factory methods, each with its own builder
     * from createReqSpec. The list is returned through Arrays.asList, so it can't grow or shrink.
     */
    public List<Oper> getAllOperations() {
        return Arrays.asList(changePassword(), deleteUser(), forgotPassword(), getCurrentCustomerInfo(), getUser(), getUsers(), logOut(), loginCustomer(), refreshToken(), searchUser(), storeUser(), updateUser());
    }

    /**
     * Each factory call creates a new operation, so chained settings on one instance never reach
     * another.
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
     * Replaces any earlier shared customizer instead of chaining it with the new one. It affects
     * only operations created after this call, so call it before the factory methods.
     */
    public UserApi reqSpec(Consumer<RequestSpecBuilder> reqSpecCustomizer) {
        this.reqSpecCustomizer = reqSpecCustomizer;
        return this;
    }


}
