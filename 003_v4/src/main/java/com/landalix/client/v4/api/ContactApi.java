/*
 * Builds and sends REST Assured requests for contact messages: fetching one message, fetching a
 * page of messages and posting a new message. It follows the same pattern as CategoryApi. Each
 * factory pulls a fresh builder from the supplier, applies the optional customizer and wraps the
 * builder in an operation that sets JSON headers. Nothing is sent until execute or executeAs is
 * called.
 */
package com.landalix.client.v4.api;

import com.google.gson.reflect.TypeToken;
import com.landalix.client.v4.model.AddContactMessageResponse;
import com.landalix.client.v4.model.PaginatedContactMessageResponse;
import com.landalix.client.v4.model.PaginatedContactMessageResponseDataInner;
import com.landalix.client.v4.model.SendMessageRequest;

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

import javax.annotation.Nonnull;

public class ContactApi {
  /**
   * Called once for each operation created. Reusing one builder instance would carry settings from
   * one operation into the next.
   */
  private Supplier<RequestSpecBuilder> reqSpecSupplier;
  /**
   * Null until reqSpec is called; createReqSpec skips it while it is null.
   */
  private Consumer<RequestSpecBuilder> reqSpecCustomizer;

  private ContactApi(Supplier<RequestSpecBuilder> reqSpecSupplier) {
    this.reqSpecSupplier = reqSpecSupplier;
  }

  public static ContactApi contact(Supplier<RequestSpecBuilder> reqSpecSupplier) {
    return new ContactApi(reqSpecSupplier);
  }

  /**
   * The customizer runs before the operation constructor. The constructor then sets Accept, and
   * Content-Type for sending, on the same builder.
   */
  private RequestSpecBuilder createReqSpec() {
    RequestSpecBuilder reqSpec = reqSpecSupplier.get();
    if (reqSpecCustomizer != null) {
      reqSpecCustomizer.accept(reqSpec);
    }
    return reqSpec;
  }

  public List<Oper> getAllOperations() {
    // Builds three new operations, each with its own builder from the supplier.
    return Arrays.asList(getMessage(), getMessages(), sendMessage());
  }

  /**
   * Get contact message get operations
   *
   * @return GetMessageOper
   */
  public GetMessageOper getMessage() {
    return new GetMessageOper(createReqSpec());
  }

  /**
   * Get All contact messages get operations
   *
   * @return GetMessagesOper
   */
  public GetMessagesOper getMessages() {
    return new GetMessagesOper(createReqSpec());
  }

  /**
   * Send new message
   *
   * @return SendMessageOper
   */
  public SendMessageOper sendMessage() {
    return new SendMessageOper(createReqSpec());
  }

  /**
   * Affects only operations created after this call. Calling it again replaces the earlier
   * customizer.
   */
  public ContactApi reqSpec(Consumer<RequestSpecBuilder> reqSpecCustomizer) {
    this.reqSpecCustomizer = reqSpecCustomizer;
    return this;
  }

  public static class GetMessageOper implements Oper {
    public static final Method REQ_METHOD = Method.GET;
    public static final String REQ_URI = "/messages/{messageId}";

    private RequestSpecBuilder reqSpec;
    private ResponseSpecBuilder respSpec;

    /**
     * messageIdPath
     *
     * <p>required = true
     */
    public static final String MESSAGE_ID_PATH = "messageId";

    /**
     * messageIdPath must be called before execute, because REQ_URI holds a messageId placeholder.
     */
    public GetMessageOper(RequestSpecBuilder reqSpec) {
      this.reqSpec = reqSpec;
      reqSpec.setAccept("application/json");
      this.respSpec = new ResponseSpecBuilder();
    }

    /**
     * The specs are built at send time, so all setters must run first. Expectations from respSpec
     * are checked before the handler receives the response.
     */
    public <T> T execute(Function<Response, T> handler) {
      Response response =
          RestAssured.given().spec(reqSpec.build()).expect().spec(respSpec.build()).when().request(REQ_METHOD, REQ_URI);
      return handler.apply(response);
    }

    /**
     * After the handler runs, deserializes the body into a single
     * PaginatedContactMessageResponseDataInner object rather than a list.
     */
    public PaginatedContactMessageResponseDataInner executeAs(
        Function<Response, Response> handler) {
      Type returnType = new TypeToken<PaginatedContactMessageResponseDataInner>() {}.getType();
      return execute(handler).as(returnType);
    }

    /**
     * Sets messageIdPath
     *
     * @param messageId messageId (required)
     */
    public GetMessageOper messageIdPath(Object messageId) {
      // Uses the literal name, which must match MESSAGE_ID_PATH and the placeholder in REQ_URI.
      reqSpec.addPathParam("messageId", messageId);
      return this;
    }

    public GetMessageOper reqSpec(Consumer<RequestSpecBuilder> reqSpecCustomizer) {
      reqSpecCustomizer.accept(reqSpec);
      return this;
    }

    public GetMessageOper respSpec(Consumer<ResponseSpecBuilder> respSpecCustomizer) {
      respSpecCustomizer.accept(respSpec);
      return this;
    }
  }

  public static class GetMessagesOper implements Oper {
    public static final Method REQ_METHOD = Method.GET;
    public static final String REQ_URI = "/messages";

    private RequestSpecBuilder reqSpec;
    private ResponseSpecBuilder respSpec;

    /**
     * pageQuery
     *
     * <p>required = false
     */
    public static final String PAGE_QUERY = "page";

    public GetMessagesOper(RequestSpecBuilder reqSpec) {
      this.reqSpec = reqSpec;
      reqSpec.setAccept("application/json");
      this.respSpec = new ResponseSpecBuilder();
    }

    public <T> T execute(Function<Response, T> handler) {
      Response response =
          RestAssured.given().spec(reqSpec.build()).expect().spec(respSpec.build()).when().request(REQ_METHOD, REQ_URI);
      return handler.apply(response);
    }

    /**
     * Reads the body as one PaginatedContactMessageResponse object, not as a List as the category
     * listings do.
     */
    public PaginatedContactMessageResponse executeAs(Function<Response, Response> handler) {
      Type returnType = new TypeToken<PaginatedContactMessageResponse>() {}.getType();
      return execute(handler).as(returnType);
    }

    /**
     * Sets pageQuery
     *
     * @param page page (optional)
     */
    public GetMessagesOper pageQuery(Object... page) {
      // Optional; without it, no page parameter is sent. The values go straight to addQueryParam,
      // so pageQuery(2) sends page=2.
      reqSpec.addQueryParam("page", page);
      return this;
    }

    public GetMessagesOper reqSpec(Consumer<RequestSpecBuilder> reqSpecCustomizer) {
      reqSpecCustomizer.accept(reqSpec);
      return this;
    }

    public GetMessagesOper respSpec(Consumer<ResponseSpecBuilder> respSpecCustomizer) {
      respSpecCustomizer.accept(respSpec);
      return this;
    }
  }

  public static class SendMessageOper implements Oper {
    public static final Method REQ_METHOD = Method.POST;
    public static final String REQ_URI = "/messages";

    private RequestSpecBuilder reqSpec;
    private ResponseSpecBuilder respSpec;

    /**
     * POST with a JSON body, so Content-Type is set as well as Accept. The body is supplied
     * through body before execute.
     */
    public SendMessageOper(RequestSpecBuilder reqSpec) {
      this.reqSpec = reqSpec;
      reqSpec.setContentType("application/json");
      reqSpec.setAccept("application/json");
      this.respSpec = new ResponseSpecBuilder();
    }

    public <T> T execute(Function<Response, T> handler) {
      Response response =
          RestAssured.given().spec(reqSpec.build()).expect().spec(respSpec.build()).when().request(REQ_METHOD, REQ_URI);
      return handler.apply(response);
    }

    public AddContactMessageResponse executeAs(Function<Response, Response> handler) {
      Type returnType = new TypeToken<AddContactMessageResponse>() {}.getType();
      return execute(handler).as(returnType);
    }

    /**
     * Sets request body (required)
     *
     * @param sendMessageRequest (required)
     */
    public SendMessageOper body(@Nonnull SendMessageRequest sendMessageRequest) {
      // The builder holds the request object, which is serialized only when execute sends the
      // request.
      reqSpec.setBody(sendMessageRequest);
      return this;
    }

    public SendMessageOper reqSpec(Consumer<RequestSpecBuilder> reqSpecCustomizer) {
      reqSpecCustomizer.accept(reqSpec);
      return this;
    }

    public SendMessageOper respSpec(Consumer<ResponseSpecBuilder> respSpecCustomizer) {
      respSpecCustomizer.accept(respSpec);
      return this;
    }
  }
}
