/*
 * Builds and sends the six brand HTTP calls (delete, get one, list, search, create, update) with
 * RestAssured. BrandApi holds a supplier of request-spec builders and an optional customizer; each
 * factory method takes a fresh builder from the supplier, runs the customizer on it, and passes it
 * to a new operation object. Each operation fixes its HTTP method and URI template, and its
 * chained methods add path, query, body and spec tweaks by mutating its own builders. The specs
 * are built and the request is sent only inside execute, and executeAs also deserializes the body
 * into the operation's model type.
 */
package com.landalix.client.v4.api;

import com.google.gson.reflect.TypeToken;
import com.landalix.client.v4.model.BrandRequest;
import com.landalix.client.v4.model.BrandResponse;
import com.landalix.client.v4.model.UpdateResponse;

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

import static io.restassured.RestAssured.given;

public class BrandApi {

  private Supplier<RequestSpecBuilder> reqSpecSupplier;
  /**
   * Null until reqSpec is called; while null, createReqSpec passes the supplier's builder through
   * unchanged.
   */
  private Consumer<RequestSpecBuilder> reqSpecCustomizer;

  private BrandApi(
      Supplier<RequestSpecBuilder> reqSpecSupplier) {
    this.reqSpecSupplier = reqSpecSupplier;
  }

  public static BrandApi brand(
      Supplier<RequestSpecBuilder> reqSpecSupplier) {
    return new BrandApi(reqSpecSupplier);
  }

  /**
   * Runs the customizer before the operation constructor, so an Accept or Content-Type header set
   * here is overwritten by the constructor's own JSON settings.
   */
  private RequestSpecBuilder createReqSpec() {
    var reqSpec = reqSpecSupplier.get();
    if (reqSpecCustomizer != null) {
      reqSpecCustomizer.accept(reqSpec);
    }
    return reqSpec;
  }

  /**
   * Creates all six operations, each with its own customized builder but with no path params,
   * query params or body set yet.
   */
  public List<Oper> getAllOperations() {
    return Arrays.asList(deleteBrand(), getBrand(), getBrands(), searchBrand(), storeBrand(), updateBrand());
  }

  public DeleteBrandOper deleteBrand() {
    return new DeleteBrandOper(createReqSpec());
  }

  public GetBrandOper getBrand() {
    return new GetBrandOper(createReqSpec());
  }

  public GetBrandsOper getBrands() {
    return new GetBrandsOper(createReqSpec());
  }

  public SearchBrandOper searchBrand() {
    return new SearchBrandOper(createReqSpec());
  }

  public StoreBrandOper storeBrand() {
    return new StoreBrandOper(createReqSpec());
  }

  public UpdateBrandOper updateBrand() {
    return new UpdateBrandOper(createReqSpec());
  }

  /**
   * Stores a single customizer, so a second call replaces the first, and it affects only
   * operations created after the call.
   */
  public BrandApi reqSpec(Consumer<RequestSpecBuilder> reqSpecCustomizer) {
    this.reqSpecCustomizer = reqSpecCustomizer;
    return this;
  }

  public static class DeleteBrandOper implements Oper {

    public static final Method REQ_METHOD = Method.DELETE;
    public static final String REQ_URI = "/brands/{brandId}";

    private RequestSpecBuilder reqSpec;
    private ResponseSpecBuilder respSpec;

    public static final String BRAND_ID_PATH = "brandId";

    public DeleteBrandOper(RequestSpecBuilder reqSpec) {
      this.reqSpec = reqSpec;
      reqSpec.setAccept("application/json");
      this.respSpec = new ResponseSpecBuilder();
    }

    /**
     * Builds both specs only now, so tweaks made after construction still count; if the response
     * fails a respSpec expectation, RestAssured raises an assertion error before the handler runs,
     * and otherwise the handler's result is returned as is.
     */
    @Override
    public <T> T execute(Function<Response, T> handler) {
      return handler.apply(given()
          .spec(reqSpec.build())
          .expect()
          .spec(respSpec.build())
          .when()
          .request(REQ_METHOD, REQ_URI));
    }

    /**
     * Fills the {brandId} placeholder of REQ_URI; call it before execute, since the template
     * cannot be resolved without it.
     */
    public DeleteBrandOper brandIdPath(Object brandId) {
      reqSpec.addPathParam("brandId", brandId);
      return this;
    }

    /**
     * Runs the customizer immediately on this operation's builder, after the JSON Accept header is
     * set, so it can override that header.
     */
    public DeleteBrandOper reqSpec(Consumer<RequestSpecBuilder> reqSpecCustomizer) {
      reqSpecCustomizer.accept(reqSpec);
      return this;
    }

    /**
     * Lets callers add expectations such as a status code, which execute checks on the response.
     */
    public DeleteBrandOper respSpec(Consumer<ResponseSpecBuilder> respSpecCustomizer) {
      respSpecCustomizer.accept(respSpec);
      return this;
    }

  }

  public static class GetBrandOper implements Oper {

    public static final Method REQ_METHOD = Method.GET;
    public static final String REQ_URI = "/brands/{brandId}";

    private RequestSpecBuilder reqSpec;
    private ResponseSpecBuilder respSpec;

    public static final String BRAND_ID_PATH = "brandId";

    public GetBrandOper(RequestSpecBuilder reqSpec) {
      this.reqSpec = reqSpec;
      reqSpec.setAccept("application/json");
      this.respSpec = new ResponseSpecBuilder();
    }

    @Override
    public <T> T execute(Function<Response, T> handler) {
      return handler.apply(given()
          .spec(reqSpec.build())
          .expect()
          .spec(respSpec.build())
          .when()
          .request(REQ_METHOD, REQ_URI));
    }

    /**
     * The handler must return a Response, which is then deserialized with the configured object
     * mapper; the TypeToken gives that mapper the full target type.
     */
    public BrandResponse executeAs(Function<Response, Response> handler) {
      Type type = new TypeToken<BrandResponse>() {}.getType();
      return execute(handler).as(type);
    }

    public GetBrandOper brandIdPath(Object brandId) {
      reqSpec.addPathParam("brandId", brandId);
      return this;
    }

    public GetBrandOper reqSpec(Consumer<RequestSpecBuilder> reqSpecCustomizer) {
      reqSpecCustomizer.accept(reqSpec);
      return this;
    }

    public GetBrandOper respSpec(Consumer<ResponseSpecBuilder> respSpecCustomizer) {
      respSpecCustomizer.accept(respSpec);
      return this;
    }

  }

  public static class GetBrandsOper implements Oper {

    public static final Method REQ_METHOD = Method.GET;
    public static final String REQ_URI = "/brands";

    private RequestSpecBuilder reqSpec;
    private ResponseSpecBuilder respSpec;

    public GetBrandsOper(RequestSpecBuilder reqSpec) {
      this.reqSpec = reqSpec;
      reqSpec.setAccept("application/json");
      this.respSpec = new ResponseSpecBuilder();
    }

    @Override
    public <T> T execute(Function<Response, T> handler) {
      return handler.apply(given()
          .spec(reqSpec.build())
          .expect()
          .spec(respSpec.build())
          .when()
          .request(REQ_METHOD, REQ_URI));
    }

    /**
     * A TypeToken is used because List<BrandResponse> cannot be written as a class literal, and it
     * lets each array element be mapped to a BrandResponse.
     */
    public List<BrandResponse> executeAs(Function<Response, Response> handler) {
      Type type = new TypeToken<List<BrandResponse>>() {}.getType();
      return execute(handler).as(type);
    }

    public GetBrandsOper reqSpec(Consumer<RequestSpecBuilder> reqSpecCustomizer) {
      reqSpecCustomizer.accept(reqSpec);
      return this;
    }

    public GetBrandsOper respSpec(Consumer<ResponseSpecBuilder> respSpecCustomizer) {
      respSpecCustomizer.accept(respSpec);
      return this;
    }

  }

  public static class SearchBrandOper implements Oper {

    public static final Method REQ_METHOD = Method.GET;
    public static final String REQ_URI = "/brands/search";

    private RequestSpecBuilder reqSpec;
    private ResponseSpecBuilder respSpec;

    public static final String Q_QUERY = "q";

    public SearchBrandOper(RequestSpecBuilder reqSpec) {
      this.reqSpec = reqSpec;
      reqSpec.setAccept("application/json");
      this.respSpec = new ResponseSpecBuilder();
    }

    @Override
    public <T> T execute(Function<Response, T> handler) {
      return handler.apply(given()
          .spec(reqSpec.build())
          .expect()
          .spec(respSpec.build())
          .when()
          .request(REQ_METHOD, REQ_URI));
    }

    public List<BrandResponse> executeAs(Function<Response, Response> handler) {
      Type type = new TypeToken<List<BrandResponse>>() {}.getType();
      return execute(handler).as(type);
    }

    /**
     * Spreads the values into repeated q parameters, so qQuery("a", "b") sends ?q=a&q=b, and a
     * second call adds more values instead of replacing them.
     */
    public SearchBrandOper qQuery(Object... q) {
      reqSpec.addQueryParam("q", q);
      return this;
    }

    public SearchBrandOper reqSpec(Consumer<RequestSpecBuilder> reqSpecCustomizer) {
      reqSpecCustomizer.accept(reqSpec);
      return this;
    }

    public SearchBrandOper respSpec(Consumer<ResponseSpecBuilder> respSpecCustomizer) {
      respSpecCustomizer.accept(respSpec);
      return this;
    }

  }

  public static class StoreBrandOper implements Oper {

    public static final Method REQ_METHOD = Method.POST;
    public static final String REQ_URI = "/brands";

    private RequestSpecBuilder reqSpec;
    private ResponseSpecBuilder respSpec;

    /**
     * Sets the JSON Content-Type so the body given to body() is serialized as JSON by the
     * configured object mapper.
     */
    public StoreBrandOper(RequestSpecBuilder reqSpec) {
      this.reqSpec = reqSpec;
      reqSpec.setContentType("application/json");
      reqSpec.setAccept("application/json");
      this.respSpec = new ResponseSpecBuilder();
    }

    @Override
    public <T> T execute(Function<Response, T> handler) {
      return handler.apply(given()
          .spec(reqSpec.build())
          .expect()
          .spec(respSpec.build())
          .when()
          .request(REQ_METHOD, REQ_URI));
    }

    public BrandResponse executeAs(Function<Response, Response> handler) {
      Type type = new TypeToken<BrandResponse>() {}.getType();
      return execute(handler).as(type);
    }

    /**
     * Stores the request object on the builder, and it is serialized when execute builds the spec;
     * a second call replaces the earlier body.
     */
    public StoreBrandOper body(@Nonnull BrandRequest brandRequest) {
      reqSpec.setBody(brandRequest);
      return this;
    }

    public StoreBrandOper reqSpec(Consumer<RequestSpecBuilder> reqSpecCustomizer) {
      reqSpecCustomizer.accept(reqSpec);
      return this;
    }

    public StoreBrandOper respSpec(Consumer<ResponseSpecBuilder> respSpecCustomizer) {
      respSpecCustomizer.accept(respSpec);
      return this;
    }

  }

  public static class UpdateBrandOper implements Oper {

    public static final Method REQ_METHOD = Method.PUT;
    public static final String REQ_URI = "/brands/{brandId}";

    private RequestSpecBuilder reqSpec;
    private ResponseSpecBuilder respSpec;

    public static final String BRAND_ID_PATH = "brandId";

    public UpdateBrandOper(RequestSpecBuilder reqSpec) {
      this.reqSpec = reqSpec;
      reqSpec.setContentType("application/json");
      reqSpec.setAccept("application/json");
      this.respSpec = new ResponseSpecBuilder();
    }

    @Override
    public <T> T execute(Function<Response, T> handler) {
      return handler.apply(given()
          .spec(reqSpec.build())
          .expect()
          .spec(respSpec.build())
          .when()
          .request(REQ_METHOD, REQ_URI));
    }

    /**
     * Deserializes into UpdateResponse rather than BrandResponse, so callers get the update result
     * type and not the brand itself.
     */
    public UpdateResponse executeAs(Function<Response, Response> handler) {
      Type type = new TypeToken<UpdateResponse>() {}.getType();
      return execute(handler).as(type);
    }

    /**
     * Like StoreBrandOper, this needs a body and also a brandIdPath call before execute, because
     * the URI template has the {brandId} placeholder.
     */
    public UpdateBrandOper body(@Nonnull BrandRequest brandRequest) {
      reqSpec.setBody(brandRequest);
      return this;
    }

    public UpdateBrandOper brandIdPath(Object brandId) {
      reqSpec.addPathParam("brandId", brandId);
      return this;
    }

    public UpdateBrandOper reqSpec(Consumer<RequestSpecBuilder> reqSpecCustomizer) {
      reqSpecCustomizer.accept(reqSpec);
      return this;
    }

    public UpdateBrandOper respSpec(Consumer<ResponseSpecBuilder> respSpecCustomizer) {
      respSpecCustomizer.accept(respSpec);
      return this;
    }

  }

}
