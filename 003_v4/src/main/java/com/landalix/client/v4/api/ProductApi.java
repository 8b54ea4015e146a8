/*
 * Builds and sends REST Assured HTTP requests for the product endpoints. ProductApi keeps a
 * supplier of RequestSpecBuilder and an optional customizer, and each factory method pairs a fresh
 * builder from them with one operation object. Each operation fixes its HTTP method and URI
 * template and sets JSON headers in its constructor. Callers then chain path, query, body and spec
 * tweaks onto that operation's own builders. Nothing is built until execute, which sends the
 * request and passes the Response to a caller handler; executeAs also maps the body to a model
 * type.
 */
package com.landalix.client.v4.api;

import com.google.gson.reflect.TypeToken;
import com.landalix.client.v4.model.PaginatedProductResponse;
import com.landalix.client.v4.model.ProductRequest;
import com.landalix.client.v4.model.ProductResponse;
import com.landalix.client.v4.model.StoreProductResponse;
import com.landalix.client.v4.model.UpdateResponse;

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

public class ProductApi {

  /**
   * Read once per operation created through createReqSpec, so a supplier that returns a new
   * builder on each get gives every operation its own builder. A supplier returning one shared
   * instance would let every operation add params and headers to the same builder.
   */
  private Supplier<RequestSpecBuilder> reqSpecSupplier;

  /**
   * Stays null until reqSpec is called, and createReqSpec skips it while null.
   */
  private Consumer<RequestSpecBuilder> reqSpecCustomizer;

  private ProductApi(Supplier<RequestSpecBuilder> reqSpecSupplier) {
    this.reqSpecSupplier = reqSpecSupplier;
  }

  public static ProductApi product(Supplier<RequestSpecBuilder> reqSpecSupplier) {
    return new ProductApi(reqSpecSupplier);
  }

  /**
   * Runs the stored customizer right after get, so its settings land before the operation's
   * constructor adds its own Accept and Content-Type headers.
   */
  private RequestSpecBuilder createReqSpec() {
    RequestSpecBuilder reqSpec = reqSpecSupplier.get();
    if (reqSpecCustomizer != null) {
      reqSpecCustomizer.accept(reqSpec);
    }
    return reqSpec;
  }

  /**
   * Each call builds seven new operations, and each one draws its own builder and customizer run.
   * The list comes from Arrays.asList, so it has a fixed size.
   */
  public List<Oper> getAllOperations() {
    return Arrays.asList(
      deleteProduct(),
      getProduct(),
      getProducts(),
      getRelatedProducts(),
      searchProduct(),
      storeProduct(),
      updateProduct()
    );
  }

  public DeleteProductOper deleteProduct() {
    return new DeleteProductOper(createReqSpec());
  }

  public GetProductOper getProduct() {
    return new GetProductOper(createReqSpec());
  }

  public GetProductsOper getProducts() {
    return new GetProductsOper(createReqSpec());
  }

  public GetRelatedProductsOper getRelatedProducts() {
    return new GetRelatedProductsOper(createReqSpec());
  }

  public SearchProductOper searchProduct() {
    return new SearchProductOper(createReqSpec());
  }

  public StoreProductOper storeProduct() {
    return new StoreProductOper(createReqSpec());
  }

  public UpdateProductOper updateProduct() {
    return new UpdateProductOper(createReqSpec());
  }

  /**
   * Replaces any earlier customizer rather than adding to it, and reaches only operations created
   * after this call. Passing null turns customization off again, because createReqSpec checks for
   * null.
   */
  public ProductApi reqSpec(Consumer<RequestSpecBuilder> reqSpecCustomizer) {
    this.reqSpecCustomizer = reqSpecCustomizer;
    return this;
  }

  /**
   * Has no executeAs, so the caller reads the DELETE result through execute and its own handler.
   */
  public static class DeleteProductOper implements Oper {

    public static final Method REQ_METHOD = Method.DELETE;

    public static final String REQ_URI = "/products/{productId}";

    private RequestSpecBuilder reqSpec;

    private ResponseSpecBuilder respSpec;

    public static final String PRODUCT_ID_PATH = "productId";

    public DeleteProductOper(RequestSpecBuilder reqSpec) {
      this.reqSpec = reqSpec;
      // Runs after the ProductApi customizer, so an Accept value set there is overwritten with
      // JSON.
      this.reqSpec.setAccept("application/json");
      this.respSpec = new ResponseSpecBuilder();
    }

    /**
     * Both specs are built here, at call time, so every chained setting made before this call is
     * included. Expectations added through respSpec are passed to expect() and checked on the
     * response before the handler gets it.
     */
    @Override
    public <T> T execute(Function<Response, T> handler) {
      return handler.apply(
        RestAssured.given()
          .spec(reqSpec.build())
        .expect()
          .spec(respSpec.build())
        .when()
          .request(REQ_METHOD, REQ_URI)
      );
    }

    /**
     * PRODUCT_ID_PATH matches the {productId} placeholder in REQ_URI, so this value is what fills
     * that segment of the path.
     */
    public DeleteProductOper productIdPath(Object productId) {
      reqSpec.addPathParam(PRODUCT_ID_PATH, productId);
      return this;
    }

    /**
     * Applies the customizer at once to this operation's builder, unlike ProductApi.reqSpec, which
     * stores one for later operations.
     */
    public DeleteProductOper reqSpec(Consumer<RequestSpecBuilder> reqSpecCustomizer) {
      reqSpecCustomizer.accept(reqSpec);
      return this;
    }

    /**
     * Starts from the empty ResponseSpecBuilder made in the constructor, so any checks come only
     * from calls like this one.
     */
    public DeleteProductOper respSpec(Consumer<ResponseSpecBuilder> respSpecCustomizer) {
      respSpecCustomizer.accept(respSpec);
      return this;
    }
  }

  public static class GetProductOper implements Oper {

    public static final Method REQ_METHOD = Method.GET;

    public static final String REQ_URI = "/products/{productId}";

    private RequestSpecBuilder reqSpec;

    private ResponseSpecBuilder respSpec;

    public static final String PRODUCT_ID_PATH = "productId";

    public GetProductOper(RequestSpecBuilder reqSpec) {
      this.reqSpec = reqSpec;
      this.reqSpec.setAccept("application/json");
      this.respSpec = new ResponseSpecBuilder();
    }

    @Override
    public <T> T execute(Function<Response, T> handler) {
      return handler.apply(
        RestAssured.given()
          .spec(reqSpec.build())
        .expect()
          .spec(respSpec.build())
        .when()
          .request(REQ_METHOD, REQ_URI)
      );
    }

    /**
     * Calls execute with the handler, so the handler must return a Response. Passing r -> r
     * deserializes the body as received. The TypeToken supplies the Type that Response.as uses to
     * map the JSON.
     */
    public ProductResponse executeAs(Function<Response, Response> handler) {
      Type type = new TypeToken<ProductResponse>() {}.getType();
      return execute(handler)
        .as(type);
    }

    public GetProductOper productIdPath(Object productId) {
      reqSpec.addPathParam(PRODUCT_ID_PATH, productId);
      return this;
    }

    public GetProductOper reqSpec(Consumer<RequestSpecBuilder> reqSpecCustomizer) {
      reqSpecCustomizer.accept(reqSpec);
      return this;
    }

    public GetProductOper respSpec(Consumer<ResponseSpecBuilder> respSpecCustomizer) {
      respSpecCustomizer.accept(respSpec);
      return this;
    }
  }

  public static class GetProductsOper implements Oper {

    public static final Method REQ_METHOD = Method.GET;

    public static final String REQ_URI = "/products";

    private RequestSpecBuilder reqSpec;

    private ResponseSpecBuilder respSpec;

    /**
     * The five constants below are the query names the chained query methods write to.
     */
    public static final String BY_BRAND_QUERY = "by_brand";

    public static final String BY_CATEGORY_QUERY = "by_category";

    public static final String IS_RENTAL_QUERY = "is_rental";

    public static final String SORT_QUERY = "sort";

    public static final String PAGE_QUERY = "page";

    public GetProductsOper(RequestSpecBuilder reqSpec) {
      this.reqSpec = reqSpec;
      this.reqSpec.setAccept("application/json");
      this.respSpec = new ResponseSpecBuilder();
    }

    @Override
    public <T> T execute(Function<Response, T> handler) {
      return handler.apply(
        RestAssured.given()
          .spec(reqSpec.build())
        .expect()
          .spec(respSpec.build())
        .when()
          .request(REQ_METHOD, REQ_URI)
      );
    }

    /**
     * Maps the body to the paginated product model rather than to a plain list.
     */
    public PaginatedProductResponse executeAs(Function<Response, Response> handler) {
      Type type = new TypeToken<PaginatedProductResponse>() {}.getType();
      return execute(handler)
        .as(type);
    }

    /**
     * Because the parameter is varargs, byBrandQuery("a", "b") attaches both values under the one
     * by_brand name.
     */
    public GetProductsOper byBrandQuery(Object... byBrand) {
      reqSpec.addQueryParam(BY_BRAND_QUERY, byBrand);
      return this;
    }

    public GetProductsOper byCategoryQuery(Object... byCategory) {
      reqSpec.addQueryParam(BY_CATEGORY_QUERY, byCategory);
      return this;
    }

    public GetProductsOper isRentalQuery(Object... isRental) {
      reqSpec.addQueryParam(IS_RENTAL_QUERY, isRental);
      return this;
    }

    public GetProductsOper sortQuery(Object... sort) {
      reqSpec.addQueryParam(SORT_QUERY, sort);
      return this;
    }

    /**
     * Adds values under the page name. Calling it twice keeps the earlier values, because
     * addQueryParam adds rather than sets.
     */
    public GetProductsOper pageQuery(Object... page) {
      reqSpec.addQueryParam(PAGE_QUERY, page);
      return this;
    }

    public GetProductsOper reqSpec(Consumer<RequestSpecBuilder> reqSpecCustomizer) {
      reqSpecCustomizer.accept(reqSpec);
      return this;
    }

    public GetProductsOper respSpec(Consumer<ResponseSpecBuilder> respSpecCustomizer) {
      respSpecCustomizer.accept(respSpec);
      return this;
    }
  }

  public static class GetRelatedProductsOper implements Oper {

    public static final Method REQ_METHOD = Method.GET;

    /**
     * Path ends with /related, and the {productId} segment is filled through productIdPath.
     */
    public static final String REQ_URI = "/products/{productId}/related";

    private RequestSpecBuilder reqSpec;

    private ResponseSpecBuilder respSpec;

    public static final String PRODUCT_ID_PATH = "productId";

    public GetRelatedProductsOper(RequestSpecBuilder reqSpec) {
      this.reqSpec = reqSpec;
      this.reqSpec.setAccept("application/json");
      this.respSpec = new ResponseSpecBuilder();
    }

    @Override
    public <T> T execute(Function<Response, T> handler) {
      return handler.apply(
        RestAssured.given()
          .spec(reqSpec.build())
        .expect()
          .spec(respSpec.build())
        .when()
          .request(REQ_METHOD, REQ_URI)
      );
    }

    /**
     * The anonymous TypeToken subclass keeps the element type List<ProductResponse> at runtime,
     * which a plain List.class could not express. This lets each array element become a
     * ProductResponse.
     */
    public List<ProductResponse> executeAs(Function<Response, Response> handler) {
      Type type = new TypeToken<List<ProductResponse>>() {}.getType();
      return execute(handler)
        .as(type);
    }

    public GetRelatedProductsOper productIdPath(Object productId) {
      reqSpec.addPathParam(PRODUCT_ID_PATH, productId);
      return this;
    }

    public GetRelatedProductsOper reqSpec(Consumer<RequestSpecBuilder> reqSpecCustomizer) {
      reqSpecCustomizer.accept(reqSpec);
      return this;
    }

    public GetRelatedProductsOper respSpec(Consumer<ResponseSpecBuilder> respSpecCustomizer) {
      respSpecCustomizer.accept(respSpec);
      return this;
    }
  }

  public static class SearchProductOper implements Oper {

    public static final Method REQ_METHOD = Method.GET;

    public static final String REQ_URI = "/products/search";

    private RequestSpecBuilder reqSpec;

    private ResponseSpecBuilder respSpec;

    /**
     * The q search term and the page number are the only query names this operation defines.
     */
    public static final String Q_QUERY = "q";

    public static final String PAGE_QUERY = "page";

    public SearchProductOper(RequestSpecBuilder reqSpec) {
      this.reqSpec = reqSpec;
      this.reqSpec.setAccept("application/json");
      this.respSpec = new ResponseSpecBuilder();
    }

    @Override
    public <T> T execute(Function<Response, T> handler) {
      return handler.apply(
        RestAssured.given()
          .spec(reqSpec.build())
        .expect()
          .spec(respSpec.build())
        .when()
          .request(REQ_METHOD, REQ_URI)
      );
    }

    public PaginatedProductResponse executeAs(Function<Response, Response> handler) {
      Type type = new TypeToken<PaginatedProductResponse>() {}.getType();
      return execute(handler)
        .as(type);
    }

    /**
     * Each value passed here is added under the q name.
     */
    public SearchProductOper qQuery(Object... q) {
      reqSpec.addQueryParam(Q_QUERY, q);
      return this;
    }

    public SearchProductOper pageQuery(Object... page) {
      reqSpec.addQueryParam(PAGE_QUERY, page);
      return this;
    }

    public SearchProductOper reqSpec(Consumer<RequestSpecBuilder> reqSpecCustomizer) {
      reqSpecCustomizer.accept(reqSpec);
      return this;
    }

    public SearchProductOper respSpec(Consumer<ResponseSpecBuilder> respSpecCustomizer) {
      respSpecCustomizer.accept(respSpec);
      return this;
    }
  }

  public static class StoreProductOper implements Oper {

    /**
     * A POST to the collection URI, so there is no path parameter to set.
     */
    public static final Method REQ_METHOD = Method.POST;

    public static final String REQ_URI = "/products";

    private RequestSpecBuilder reqSpec;

    private ResponseSpecBuilder respSpec;

    public StoreProductOper(RequestSpecBuilder reqSpec) {
      this.reqSpec = reqSpec;
      // The JSON content type tells REST Assured to serialize the object passed to body as JSON.
      this.reqSpec.setContentType("application/json");
      this.reqSpec.setAccept("application/json");
      this.respSpec = new ResponseSpecBuilder();
    }

    @Override
    public <T> T execute(Function<Response, T> handler) {
      return handler.apply(
        RestAssured.given()
          .spec(reqSpec.build())
        .expect()
          .spec(respSpec.build())
        .when()
          .request(REQ_METHOD, REQ_URI)
      );
    }

    public StoreProductResponse executeAs(Function<Response, Response> handler) {
      Type type = new TypeToken<StoreProductResponse>() {}.getType();
      return execute(handler)
        .as(type);
    }

    public StoreProductOper body(@Nonnull ProductRequest productRequest) {
      reqSpec.setBody(productRequest);
      return this;
    }

    public StoreProductOper reqSpec(Consumer<RequestSpecBuilder> reqSpecCustomizer) {
      reqSpecCustomizer.accept(reqSpec);
      return this;
    }

    public StoreProductOper respSpec(Consumer<ResponseSpecBuilder> respSpecCustomizer) {
      respSpecCustomizer.accept(respSpec);
      return this;
    }
  }

  public static class UpdateProductOper implements Oper {

    /**
     * A PUT to the single-product URI, so both productIdPath and body are needed before execute.
     */
    public static final Method REQ_METHOD = Method.PUT;

    public static final String REQ_URI = "/products/{productId}";

    private RequestSpecBuilder reqSpec;

    private ResponseSpecBuilder respSpec;

    public static final String PRODUCT_ID_PATH = "productId";

    public UpdateProductOper(RequestSpecBuilder reqSpec) {
      this.reqSpec = reqSpec;
      // Set in the same order as in StoreProductOper, with Content-Type before Accept, and both
      // override any header of the same kind set by the ProductApi customizer.
      this.reqSpec.setContentType("application/json");
      this.reqSpec.setAccept("application/json");
      this.respSpec = new ResponseSpecBuilder();
    }

    @Override
    public <T> T execute(Function<Response, T> handler) {
      return handler.apply(
        RestAssured.given()
          .spec(reqSpec.build())
        .expect()
          .spec(respSpec.build())
        .when()
          .request(REQ_METHOD, REQ_URI)
      );
    }

    /**
     * The result is mapped to UpdateResponse rather than to ProductResponse.
     */
    public UpdateResponse executeAs(Function<Response, Response> handler) {
      Type type = new TypeToken<UpdateResponse>() {}.getType();
      return execute(handler)
        .as(type);
    }

    public UpdateProductOper body(@Nonnull ProductRequest productRequest) {
      reqSpec.setBody(productRequest);
      return this;
    }

    /**
     * Fills the {productId} segment in REQ_URI, just as it does in the GET and DELETE operations.
     */
    public UpdateProductOper productIdPath(Object productId) {
      reqSpec.addPathParam(PRODUCT_ID_PATH, productId);
      return this;
    }

    public UpdateProductOper reqSpec(Consumer<RequestSpecBuilder> reqSpecCustomizer) {
      reqSpecCustomizer.accept(reqSpec);
      return this;
    }

    public UpdateProductOper respSpec(Consumer<ResponseSpecBuilder> respSpecCustomizer) {
      respSpecCustomizer.accept(respSpec);
      return this;
    }
  }
}
