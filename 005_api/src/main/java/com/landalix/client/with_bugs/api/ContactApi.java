/*
 * Wraps six HTTP endpoints under /messages as fluent RestAssured operation objects. A ContactApi
 * holds a supplier of request spec builders and an optional customizer. Each factory method pulls
 * a builder from the supplier, applies the customizer and hands the builder to a new operation,
 * which presets its content-type and accept headers and collects path parameters, bodies or file
 * parts on it. Each operation also keeps its own response spec for expectations. Calling execute
 * builds both specs, sends the request with the operation's fixed method and URI template, and
 * passes the Response to a caller-supplied handler; executeAs then deserializes it into a model
 * type.
 */
package com.landalix.client.with_bugs.api;

import com.google.gson.reflect.TypeToken;
import com.landalix.client.with_bugs.model.AddContactMessageResponse;
import com.landalix.client.with_bugs.model.ContactReplyResponse;
import com.landalix.client.with_bugs.model.ContactRequest;
import com.landalix.client.with_bugs.model.ContactResponse;
import com.landalix.client.with_bugs.model.ContactStatusRequest;
import com.landalix.client.with_bugs.model.FileUploadResponse;
import com.landalix.client.with_bugs.model.PaginatedContactMessageResponse;
import com.landalix.client.with_bugs.model.UpdateResponse;

import io.restassured.RestAssured;
import io.restassured.builder.RequestSpecBuilder;
import io.restassured.builder.ResponseSpecBuilder;
import io.restassured.http.Method;
import io.restassured.response.Response;

import java.io.File;
import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

/**
 * Instances come only from the static contact factory, because the constructor is private.
 */
public class ContactApi {

    /**
     * Called once for every operation created, so whether operations share a builder depends
     * entirely on what this supplier returns.
     */
    private Supplier<RequestSpecBuilder> reqSpecSupplier;
    /**
     * Stays null until reqSpec is called; while null, builders are used exactly as the supplier
     * returns them.
     */
    private Consumer<RequestSpecBuilder> reqSpecCustomizer;

    private ContactApi(Supplier<RequestSpecBuilder> reqSpecSupplier) {
        this.reqSpecSupplier = reqSpecSupplier;
    }

    public static ContactApi contact(Supplier<RequestSpecBuilder> reqSpecSupplier) {
        return new ContactApi(reqSpecSupplier);
    }

    /**
     * Produces the builder for one new operation. The customizer runs here, at creation time, so
     * operations built before a later reqSpec call keep their old settings. It also runs before
     * the operation's constructor sets its headers, so an Accept or Content-Type set by this
     * customizer is overwritten by the constructor's defaults.
     */
    private RequestSpecBuilder createReqSpec() {
        RequestSpecBuilder reqSpec = reqSpecSupplier.get();
        if (reqSpecCustomizer != null) {
            reqSpecCustomizer.accept(reqSpec);
        }
        return reqSpec;
    }

    /**
     * Creates one instance of each of the six operations, each through createReqSpec, so the
     * supplier and the customizer each run six times per call; Arrays.asList returns a fixed-size
     * list.
     */
    public List<Oper> getAllOperations() {
        return Arrays.asList(attachFile(), getMessage(), getMessages(), replyToMessage(), sendMessage(), updateMessageStatus());
    }

    /**
     * Each factory call yields a separate operation with its own builder from the supplier, so
     * configuring one operation does not change another unless the supplier hands out a shared
     * builder.
     */
    public AttachFileOper attachFile() {
        return new AttachFileOper(createReqSpec());
    }

    public GetMessageOper getMessage() {
        return new GetMessageOper(createReqSpec());
    }

    public GetMessagesOper getMessages() {
        return new GetMessagesOper(createReqSpec());
    }

    public ReplyToMessageOper replyToMessage() {
        return new ReplyToMessageOper(createReqSpec());
    }

    public SendMessageOper sendMessage() {
        return new SendMessageOper(createReqSpec());
    }

    public UpdateMessageStatusOper updateMessageStatus() {
        return new UpdateMessageStatusOper(createReqSpec());
    }

    /**
     * Replaces any earlier customizer rather than chaining to it, so only the last one passed
     * applies. Call it before the factory methods, because operations pick it up only when they
     * are created, e.g. contact(supplier).reqSpec(c -> ...).sendMessage().
     */
    public ContactApi reqSpec(Consumer<RequestSpecBuilder> reqSpecCustomizer) {
        this.reqSpecCustomizer = reqSpecCustomizer;
        return this;
    }

    /**
     * Uploads a file to an existing message by sending a multipart POST to
     * /messages/{messageId}/attach-file; the reply is read as a FileUploadResponse.
     */
    public static class AttachFileOper implements Oper {

        public static final Method REQ_METHOD = Method.POST;
        /**
         * The {messageId} placeholder is filled from the path parameter named by MESSAGE_ID_PATH,
         * so messageIdPath must be called before execute.
         */
        public static final String REQ_URI = "/messages/{messageId}/attach-file";

        private RequestSpecBuilder reqSpec;
        private ResponseSpecBuilder respSpec;

        public static final String MESSAGE_ID_PATH = "messageId";

        public AttachFileOper(RequestSpecBuilder reqSpec) {
            this.reqSpec = reqSpec;
            // Set in the constructor, after the ContactApi customizer but before any customizer
            // passed to this operation's reqSpec, which can therefore still override it.
            reqSpec.setContentType("multipart/form-data");
            reqSpec.setAccept("application/json");
            // Each operation owns a new response spec, so expectations added through respSpec
            // apply only to this operation.
            respSpec = new ResponseSpecBuilder();
        }

        /**
         * Both specs are built at call time, so everything configured before this point (path
         * parameters, parts, customizers) is included. RestAssured checks the response against the
         * response spec, and the handler's return value is passed back unchanged. The builders are
         * kept, so calling again sends the same request again.
         */
        public <T> T execute(Function<Response, T> handler) {
            return handler.apply(
                    RestAssured.given()
                            .spec(reqSpec.build())
                            .expect().spec(respSpec.build())
                            .when().request(REQ_METHOD, REQ_URI)
            );
        }

        /**
         * The handler must return a Response, typically the one it received, perhaps after extra
         * checks. That Response is then deserialized into FileUploadResponse with the mapper
         * RestAssured picks for its content type.
         */
        public FileUploadResponse executeAs(Function<Response, Response> handler) {
            // The anonymous TypeToken subclass captures the full target type as a
            // java.lang.reflect.Type for the as(Type) call.
            Type type = new TypeToken<FileUploadResponse>() {
            }.getType();
            return execute(handler)
                    .as(type);
        }

        public AttachFileOper messageIdPath(Object messageId) {
            reqSpec.addPathParam(MESSAGE_ID_PATH, messageId);
            return this;
        }

        /**
         * Each call adds another part to the same request, so calling it twice uploads two files.
         */
        public AttachFileOper _fileMultiPart(File _file) {
            reqSpec.addMultiPart(_file);
            return this;
        }

        /**
         * Unlike ContactApi.reqSpec, this runs the customizer at once on this operation's own
         * builder, after the constructor's header defaults.
         */
        public AttachFileOper reqSpec(Consumer<RequestSpecBuilder> reqSpecCustomizer) {
            reqSpecCustomizer.accept(this.reqSpec);
            return this;
        }

        /**
         * Lets the caller add expectations, for example an expected status code, which execute
         * enforces later.
         */
        public AttachFileOper respSpec(Consumer<ResponseSpecBuilder> respSpecCustomizer) {
            respSpecCustomizer.accept(this.respSpec);
            return this;
        }
    }

    /**
     * Fetches one message by id with GET /messages/{messageId}; only an Accept header is preset
     * because no body is sent.
     */
    public static class GetMessageOper implements Oper {

        public static final Method REQ_METHOD = Method.GET;
        public static final String REQ_URI = "/messages/{messageId}";

        private RequestSpecBuilder reqSpec;
        private ResponseSpecBuilder respSpec;

        public static final String MESSAGE_ID_PATH = "messageId";

        public GetMessageOper(RequestSpecBuilder reqSpec) {
            this.reqSpec = reqSpec;
            reqSpec.setAccept("application/json");
            respSpec = new ResponseSpecBuilder();
        }

        public <T> T execute(Function<Response, T> handler) {
            return handler.apply(
                    RestAssured.given()
                            .spec(reqSpec.build())
                            .expect().spec(respSpec.build())
                            .when().request(REQ_METHOD, REQ_URI)
            );
        }

        /**
         * Same flow as the other executeAs methods, with ContactResponse as the target type.
         */
        public ContactResponse executeAs(Function<Response, Response> handler) {
            Type type = new TypeToken<ContactResponse>() {
            }.getType();
            return execute(handler)
                    .as(type);
        }

        /**
         * Required before execute so the {messageId} placeholder in REQ_URI resolves.
         */
        public GetMessageOper messageIdPath(Object messageId) {
            reqSpec.addPathParam(MESSAGE_ID_PATH, messageId);
            return this;
        }

        public GetMessageOper reqSpec(Consumer<RequestSpecBuilder> reqSpecCustomizer) {
            reqSpecCustomizer.accept(this.reqSpec);
            return this;
        }

        public GetMessageOper respSpec(Consumer<ResponseSpecBuilder> respSpecCustomizer) {
            respSpecCustomizer.accept(this.respSpec);
            return this;
        }
    }

    /**
     * Lists messages with GET /messages. It takes no path parameter, and query parameters can only
     * be added through reqSpec.
     */
    public static class GetMessagesOper implements Oper {

        public static final Method REQ_METHOD = Method.GET;
        public static final String REQ_URI = "/messages";

        private RequestSpecBuilder reqSpec;
        private ResponseSpecBuilder respSpec;


        public GetMessagesOper(RequestSpecBuilder reqSpec) {
            this.reqSpec = reqSpec;
            reqSpec.setAccept("application/json");
            respSpec = new ResponseSpecBuilder();
        }

        public <T> T execute(Function<Response, T> handler) {
            return handler.apply(
                    RestAssured.given()
                            .spec(reqSpec.build())
                            .expect().spec(respSpec.build())
                            .when().request(REQ_METHOD, REQ_URI)
            );
        }

        /**
         * Deserializes the handler's Response into PaginatedContactMessageResponse.
         */
        public PaginatedContactMessageResponse executeAs(Function<Response, Response> handler) {
            Type type = new TypeToken<PaginatedContactMessageResponse>() {
            }.getType();
            return execute(handler)
                    .as(type);
        }

        public GetMessagesOper reqSpec(Consumer<RequestSpecBuilder> reqSpecCustomizer) {
            reqSpecCustomizer.accept(this.reqSpec);
            return this;
        }

        public GetMessagesOper respSpec(Consumer<ResponseSpecBuilder> respSpecCustomizer) {
            respSpecCustomizer.accept(this.respSpec);
            return this;
        }
    }

    /**
     * Posts a reply to an existing message at /messages/{messageId}/reply, sending a
     * ContactRequest as JSON.
     */
    public static class ReplyToMessageOper implements Oper {

        public static final Method REQ_METHOD = Method.POST;
        public static final String REQ_URI = "/messages/{messageId}/reply";

        private RequestSpecBuilder reqSpec;
        private ResponseSpecBuilder respSpec;

        public static final String MESSAGE_ID_PATH = "messageId";

        public ReplyToMessageOper(RequestSpecBuilder reqSpec) {
            this.reqSpec = reqSpec;
            reqSpec.setContentType("application/json");
            reqSpec.setAccept("application/json");
            respSpec = new ResponseSpecBuilder();
        }

        public <T> T execute(Function<Response, T> handler) {
            return handler.apply(
                    RestAssured.given()
                            .spec(reqSpec.build())
                            .expect().spec(respSpec.build())
                            .when().request(REQ_METHOD, REQ_URI)
            );
        }

        public ContactReplyResponse executeAs(Function<Response, Response> handler) {
            Type type = new TypeToken<ContactReplyResponse>() {
            }.getType();
            return execute(handler)
                    .as(type);
        }

        /**
         * Sets the single request body, so a second call replaces the earlier body rather than
         * adding to it. The object is serialized as JSON because of the content type set in the
         * constructor.
         */
        public ReplyToMessageOper body(ContactRequest contactRequest) {
            reqSpec.setBody(contactRequest);
            return this;
        }

        public ReplyToMessageOper messageIdPath(Object messageId) {
            reqSpec.addPathParam(MESSAGE_ID_PATH, messageId);
            return this;
        }

        public ReplyToMessageOper reqSpec(Consumer<RequestSpecBuilder> reqSpecCustomizer) {
            reqSpecCustomizer.accept(this.reqSpec);
            return this;
        }

        public ReplyToMessageOper respSpec(Consumer<ResponseSpecBuilder> respSpecCustomizer) {
            respSpecCustomizer.accept(this.respSpec);
            return this;
        }
    }

    /**
     * Creates a new message with POST /messages. It shares its URI with GetMessagesOper and
     * differs only in method, content type and body.
     */
    public static class SendMessageOper implements Oper {

        public static final Method REQ_METHOD = Method.POST;
        public static final String REQ_URI = "/messages";

        private RequestSpecBuilder reqSpec;
        private ResponseSpecBuilder respSpec;


        public SendMessageOper(RequestSpecBuilder reqSpec) {
            this.reqSpec = reqSpec;
            reqSpec.setContentType("application/json");
            reqSpec.setAccept("application/json");
            respSpec = new ResponseSpecBuilder();
        }

        public <T> T execute(Function<Response, T> handler) {
            return handler.apply(
                    RestAssured.given()
                            .spec(reqSpec.build())
                            .expect().spec(respSpec.build())
                            .when().request(REQ_METHOD, REQ_URI)
            );
        }

        /**
         * Target type is AddContactMessageResponse.
         */
        public AddContactMessageResponse executeAs(Function<Response, Response> handler) {
            Type type = new TypeToken<AddContactMessageResponse>() {
            }.getType();
            return execute(handler)
                    .as(type);
        }

        public SendMessageOper body(ContactRequest contactRequest) {
            reqSpec.setBody(contactRequest);
            return this;
        }

        public SendMessageOper reqSpec(Consumer<RequestSpecBuilder> reqSpecCustomizer) {
            reqSpecCustomizer.accept(this.reqSpec);
            return this;
        }

        public SendMessageOper respSpec(Consumer<ResponseSpecBuilder> respSpecCustomizer) {
            respSpecCustomizer.accept(this.respSpec);
            return this;
        }
    }

    /**
     * Changes a message's status with PUT /messages/{messageId}/status and a ContactStatusRequest
     * body, so both messageIdPath and body need to be set before execute.
     */
    public static class UpdateMessageStatusOper implements Oper {

        public static final Method REQ_METHOD = Method.PUT;
        public static final String REQ_URI = "/messages/{messageId}/status";

        private RequestSpecBuilder reqSpec;
        private ResponseSpecBuilder respSpec;

        public static final String MESSAGE_ID_PATH = "messageId";

        public UpdateMessageStatusOper(RequestSpecBuilder reqSpec) {
            this.reqSpec = reqSpec;
            reqSpec.setContentType("application/json");
            reqSpec.setAccept("application/json");
            respSpec = new ResponseSpecBuilder();
        }

        public <T> T execute(Function<Response, T> handler) {
            return handler.apply(
                    RestAssured.given()
                            .spec(reqSpec.build())
                            .expect().spec(respSpec.build())
                            .when().request(REQ_METHOD, REQ_URI)
            );
        }

        /**
         * Deserializes the handler's Response into UpdateResponse.
         */
        public UpdateResponse executeAs(Function<Response, Response> handler) {
            Type type = new TypeToken<UpdateResponse>() {
            }.getType();
            return execute(handler)
                    .as(type);
        }

        /**
         * Replaces any body set earlier; it is serialized as JSON per the constructor's content
         * type.
         */
        public UpdateMessageStatusOper body(ContactStatusRequest contactStatusRequest) {
            reqSpec.setBody(contactStatusRequest);
            return this;
        }

        public UpdateMessageStatusOper messageIdPath(Object messageId) {
            reqSpec.addPathParam(MESSAGE_ID_PATH, messageId);
            return this;
        }

        public UpdateMessageStatusOper reqSpec(Consumer<RequestSpecBuilder> reqSpecCustomizer) {
            reqSpecCustomizer.accept(this.reqSpec);
            return this;
        }

        public UpdateMessageStatusOper respSpec(Consumer<ResponseSpecBuilder> respSpecCustomizer) {
            respSpecCustomizer.accept(this.respSpec);
            return this;
        }
    }
}
