/*
 * Wraps the category endpoints of an HTTP service as chainable request objects built on
 * RestAssured. A caller creates the API with a supplier of request-spec builders, may register one
 * API-level customizer, then calls a factory method to get an operation object. Each operation
 * owns one request builder and one response builder. Its chained methods change those builders
 * until execute builds both and sends the request. The typed executeAs variants deserialize the
 * body of the response the handler returns. Because the API-level customizer is applied when an
 * operation is created, it must be registered before the factory call it should affect.
 */
package com.landalix.client.api;

import com.landalix.client.model.CategoryRequest;
import com.landalix.client.model.CategoryResponse;
import com.landalix.client.model.CategoryTreeResponse;
import com.landalix.client.model.UpdateResponse;

import io.restassured.RestAssured;
import io.restassured.builder.RequestSpecBuilder;
import io.restassured.builder.ResponseSpecBuilder;
import io.restassured.common.mapper.TypeRef;
import io.restassured.http.Method;
import io.restassured.response.Response;

import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

public class CategoryApi {

  /**
   * Asked once for every operation created, so each operation gets its own builder to mutate. If
   * it handed out one shared builder, path parameters and bodies from one operation would carry
   * into the next.
   */
  private Supplier<RequestSpecBuilder> reqSpecSupplier;

  /**
   * Null until reqSpec(...) is called; createReqSpec skips it while null.
   */
  private Consumer<RequestSpecBuilder> reqSpecCustomizer;

  private CategoryApi(Supplier<RequestSpecBuilder> reqSpecSupplier) {
    this.reqSpecSupplier = reqSpecSupplier;
  }

  public static CategoryApi category(Supplier<RequestSpecBuilder> reqSpecSupplier) {
    return new CategoryApi(reqSpecSupplier);
  }

  /**
   * Runs the API-level customizer first and the operation constructor afterwards. Headers the
   * constructor sets are therefore applied after anything the customizer did.
   */
  private RequestSpecBuilder createReqSpec() {
    RequestSpecBuilder reqSpec = reqSpecSupplier.get();
    if (reqSpecCustomizer != null) reqSpecCustomizer.accept(reqSpec);
    return reqSpec;
  }

  /**
   * Builds one new instance of each of the seven operations, each with a fresh builder. Only the
   * customizer registered at the time of this call is applied to them.
   */
  public List<Oper> getAllOperations() {
    return Arrays.asList(
        deleteCategory(),
        getCategories(),
        getCategoriesTree(),
        getCategory(),
        searchCategory(),
        storeCategory(),
        updateCategory());
  }

  public DeleteCategoryOper deleteCategory() {
    return new DeleteCategoryOper(createReqSpec());
  }

  public GetCategoriesOper getCategories() {
    return new GetCategoriesOper(createReqSpec());
  }

  public GetCategoriesTreeOper getCategoriesTree() {
    return new GetCategoriesTreeOper(createReqSpec());
  }

  public GetCategoryOper getCategory() {
    return new GetCategoryOper(createReqSpec());
  }

  public SearchCategoryOper searchCategory() {
    return new SearchCategoryOper(createReqSpec());
  }

  public StoreCategoryOper storeCategory() {
    return new StoreCategoryOper(createReqSpec());
  }

  public UpdateCategoryOper updateCategory() {
    return new UpdateCategoryOper(createReqSpec());
  }

  /**
   * Affects only operations created after this call, since operations already returned keep the
   * builder they were given. A second call replaces the earlier customizer instead of adding to
   * it.
   */
  public CategoryApi reqSpec(Consumer<RequestSpecBuilder> reqSpecCustomizer) {
    this.reqSpecCustomizer = reqSpecCustomizer;
    return this;
  }

  public static class DeleteCategoryOper implements Oper {

    public static final Method REQ_METHOD = Method.DELETE;

    public static final String REQ_URI = "/categories/{categoryId}";

    private RequestSpecBuilder reqSpec;

    private ResponseSpecBuilder respSpec;

    /**
     * Stores the caller's builder itself rather than a copy. Later chained calls therefore mutate
     * the same builder that execute turns into a spec.
     */
    public DeleteCategoryOper(RequestSpecBuilder reqSpec) {
      this.reqSpec = reqSpec;
      reqSpec.setAccept("application/json");
      this.respSpec = new ResponseSpecBuilder();
    }

    @Override
    public <T> T execute(Function<Response, T> handler) {
      Response resp =
          RestAssured.given().spec(reqSpec.build())
              .expect()
              .spec(respSpec.build())
              .when()
              .request(REQ_METHOD, REQ_URI);
      return handler.apply(resp);
    }

    public static final String CATEGORY_ID_PATH = "categoryId";

    /**
     * Fills the {categoryId} placeholder in REQ_URI. If it is never called, the template stays
     * unresolved and RestAssured rejects the request instead of sending it.
     */
    public DeleteCategoryOper categoryIdPath(Object categoryId) {
      reqSpec.addPathParam(CATEGORY_ID_PATH, categoryId);
      return this;
    }

    /**
     * Runs at once on this operation's builder, after the constructor's Accept header. The
     * API-level customizer, by contrast, runs before it.
     */
    public DeleteCategoryOper reqSpec(Consumer<RequestSpecBuilder> reqSpecCustomizer) {
      reqSpecCustomizer.accept(reqSpec);
      return this;
    }

    /**
     * Expectations added here, such as a required status code, are enforced during execute.
     */
    public DeleteCategoryOper respSpec(Consumer<ResponseSpecBuilder> respSpecCustomizer) {
      respSpecCustomizer.accept(respSpec);
      return this;
    }
  }

  public static class GetCategoriesOper implements Oper {

    public static final Method REQ_METHOD = Method.GET;

    public static final String REQ_URI = "/categories";

    private RequestSpecBuilder reqSpec;

    private ResponseSpecBuilder respSpec;

    public GetCategoriesOper(RequestSpecBuilder reqSpec) {
      this.reqSpec = reqSpec;
      reqSpec.setAccept("application/json");
      this.respSpec = new ResponseSpecBuilder();
    }

    @Override
    public <T> T execute(Function<Response, T> handler) {
      Response resp =
          RestAssured.given().spec(reqSpec.build())
              .expect()
              .spec(respSpec.build())
              .when()
              .request(REQ_METHOD, REQ_URI);
      return handler.apply(resp);
    }

    /**
     * The handler must return a Response, so it can validate the response and pass it on. Its
     * returned value, not the original response, is what gets deserialized. The anonymous TypeRef
     * subclass keeps the List element type available at runtime, which erasure would otherwise
     * lose.
     */
    public List<CategoryResponse> executeAs(Function<Response, Response> handler) {
      TypeRef<List<CategoryResponse>> type = new TypeRef<List<CategoryResponse>>() {};
      return execute(handler).as(type);
    }

    public GetCategoriesOper reqSpec(Consumer<RequestSpecBuilder> reqSpecCustomizer) {
      reqSpecCustomizer.accept(reqSpec);
      return this;
    }

    public GetCategoriesOper respSpec(Consumer<ResponseSpecBuilder> respSpecCustomizer) {
      respSpecCustomizer.accept(respSpec);
      return this;
    }
  }

  public static class GetCategoriesTreeOper implements Oper {

    public static final Method REQ_METHOD = Method.GET;

    public static final String REQ_URI = "/categories/tree";

    private RequestSpecBuilder reqSpec;

    private ResponseSpecBuilder respSpec;

    public GetCategoriesTreeOper(RequestSpecBuilder reqSpec) {
      this.reqSpec = reqSpec;
      reqSpec.setAccept("application/json");
      this.respSpec = new ResponseSpecBuilder();
    }

    @Override
    public <T> T execute(Function<Response, T> handler) {
      Response resp =
          RestAssured.given().spec(reqSpec.build())
              .expect()
              .spec(respSpec.build())
              .when()
              .request(REQ_METHOD, REQ_URI);
      return handler.apply(resp);
    }

    public List<CategoryTreeResponse> executeAs(Function<Response, Response> handler) {
      TypeRef<List<CategoryTreeResponse>> type = new TypeRef<List<CategoryTreeResponse>>() {};
      return execute(handler).as(type);
    }

    public static final String BY_CATEGORY_SLUG_QUERY = "by_category_slug";

    /**
     * Each vararg becomes a repeated parameter, for example ("a", "b") sends
     * by_category_slug=a&by_category_slug=b.
     */
    public GetCategoriesTreeOper byCategorySlugQuery(Object... byCategorySlug) {
      reqSpec.addQueryParam(BY_CATEGORY_SLUG_QUERY, byCategorySlug);
      return this;
    }

    public GetCategoriesTreeOper reqSpec(Consumer<RequestSpecBuilder> reqSpecCustomizer) {
      reqSpecCustomizer.accept(reqSpec);
      return this;
    }

    public GetCategoriesTreeOper respSpec(Consumer<ResponseSpecBuilder> respSpecCustomizer) {
      respSpecCustomizer.accept(respSpec);
      return this;
    }
  }

  public static class GetCategoryOper implements Oper {

    public static final Method REQ_METHOD = Method.GET;

    public static final String REQ_URI = "/categories/tree/{categoryId}";

    private RequestSpecBuilder reqSpec;

    private ResponseSpecBuilder respSpec;

    public GetCategoryOper(RequestSpecBuilder reqSpec) {
      this.reqSpec = reqSpec;
      reqSpec.setAccept("application/json");
      this.respSpec = new ResponseSpecBuilder();
    }

    @Override
    public <T> T execute(Function<Response, T> handler) {
      Response resp =
          RestAssured.given().spec(reqSpec.build())
              .expect()
              .spec(respSpec.build())
              .when()
              .request(REQ_METHOD, REQ_URI);
      return handler.apply(resp);
    }

    /**
     * Reads the body as one object rather than a list, unlike the two listing operations.
     */
    public CategoryTreeResponse executeAs(Function<Response, Response> handler) {
      TypeRef<CategoryTreeResponse> type = new TypeRef<CategoryTreeResponse>() {};
      return execute(handler).as(type);
    }

    public static final String CATEGORY_ID_PATH = "categoryId";

    /**
     * Supplies the {categoryId} placeholder of this operation's template, which differs from the
     * delete and update path.
     */
    public GetCategoryOper categoryIdPath(Object categoryId) {
      reqSpec.addPathParam(CATEGORY_ID_PATH, categoryId);
      return this;
    }

    public GetCategoryOper reqSpec(Consumer<RequestSpecBuilder> reqSpecCustomizer) {
      reqSpecCustomizer.accept(reqSpec);
      return this;
    }

    public GetCategoryOper respSpec(Consumer<ResponseSpecBuilder> respSpecCustomizer) {
      respSpecCustomizer.accept(respSpec);
      return this;
    }
  }

  public static class SearchCategoryOper implements Oper {

    public static final Method REQ_METHOD = Method.GET;

    public static final String REQ_URI = "/categories/search";

    private RequestSpecBuilder reqSpec;

    private ResponseSpecBuilder respSpec;

    public SearchCategoryOper(RequestSpecBuilder reqSpec) {
      this.reqSpec = reqSpec;
      reqSpec.setAccept("application/json");
      this.respSpec = new ResponseSpecBuilder();
    }

    @Override
    public <T> T execute(Function<Response, T> handler) {
      Response resp =
          RestAssured.given().spec(reqSpec.build())
              .expect()
              .spec(respSpec.build())
              .when()
              .request(REQ_METHOD, REQ_URI);
      return handler.apply(resp);
    }

    public List<CategoryResponse> executeAs(Function<Response, Response> handler) {
      TypeRef<List<CategoryResponse>> type = new TypeRef<List<CategoryResponse>>() {};
      return execute(handler).as(type);
    }

    public static final String Q_QUERY = "q";

    /**
     * Each value passed adds another q parameter to the query string.
     */
    public SearchCategoryOper qQuery(Object... q) {
      reqSpec.addQueryParam(Q_QUERY, q);
      return this;
    }

    public SearchCategoryOper reqSpec(Consumer<RequestSpecBuilder> reqSpecCustomizer) {
      reqSpecCustomizer.accept(reqSpec);
      return this;
    }

    public SearchCategoryOper respSpec(Consumer<ResponseSpecBuilder> respSpecCustomizer) {
      respSpecCustomizer.accept(respSpec);
      return this;
    }
  }

  public static class StoreCategoryOper implements Oper {

    public static final Method REQ_METHOD = Method.POST;

    public static final String REQ_URI = "/categories";

    private RequestSpecBuilder reqSpec;

    private ResponseSpecBuilder respSpec;

    /**
     * Sets Content-Type as well as Accept, because this request carries a body that RestAssured
     * must serialize as JSON.
     */
    public StoreCategoryOper(RequestSpecBuilder reqSpec) {
      this.reqSpec = reqSpec;
      reqSpec.setContentType("application/json");
      reqSpec.setAccept("application/json");
      this.respSpec = new ResponseSpecBuilder();
    }

    @Override
    public <T> T execute(Function<Response, T> handler) {
      Response resp =
          RestAssured.given().spec(reqSpec.build())
              .expect()
              .spec(respSpec.build())
              .when()
              .request(REQ_METHOD, REQ_URI);
      return handler.apply(resp);
    }

    public CategoryResponse executeAs(Function<Response, Response> handler) {
      TypeRef<CategoryResponse> type = new TypeRef<CategoryResponse>() {};
      return execute(handler).as(type);
    }

    /**
     * The request object is serialized when execute builds the spec. A second call replaces the
     * earlier body.
     */
    public StoreCategoryOper body(CategoryRequest categoryRequest) {
      reqSpec.setBody(categoryRequest);
      return this;
    }

    public StoreCategoryOper reqSpec(Consumer<RequestSpecBuilder> reqSpecCustomizer) {
      reqSpecCustomizer.accept(reqSpec);
      return this;
    }

    public StoreCategoryOper respSpec(Consumer<ResponseSpecBuilder> respSpecCustomizer) {
      respSpecCustomizer.accept(respSpec);
      return this;
    }
  }

  public static class UpdateCategoryOper implements Oper {

    public static final Method REQ_METHOD = Method.PUT;

    public static final String REQ_URI = "/categories/{categoryId}";

    private RequestSpecBuilder reqSpec;

    private ResponseSpecBuilder respSpec;

    public UpdateCategoryOper(RequestSpecBuilder reqSpec) {
      this.reqSpec = reqSpec;
      reqSpec.setContentType("application/json");
      // Same header setup as the store operation, since PUT also sends a JSON body.
      reqSpec.setAccept("application/json");
      this.respSpec = new ResponseSpecBuilder();
    }

    @Override
    public <T> T execute(Function<Response, T> handler) {
      Response resp =
          RestAssured.given().spec(reqSpec.build())
              .expect()
              .spec(respSpec.build())
              .when()
              .request(REQ_METHOD, REQ_URI);
      return handler.apply(resp);
    }

    /**
     * The PUT response is read as UpdateResponse rather than the category type returned by the
     * store operation.
     */
    public UpdateResponse executeAs(Function<Response, Response> handler) {
      TypeRef<UpdateResponse> type = new TypeRef<UpdateResponse>() {};
      return execute(handler).as(type);
    }

    public UpdateCategoryOper body(CategoryRequest categoryRequest) {
      reqSpec.setBody(categoryRequest);
      return this;
    }

    public static final String CATEGORY_ID_PATH = "categoryId";

    /**
     * Must be set before execute, because the template contains {categoryId}.
     */
    public UpdateCategoryOper categoryIdPath(Object categoryId) {
      reqSpec.addPathParam(CATEGORY_ID_PATH, categoryId);
      return this;
    }

    public UpdateCategoryOper reqSpec(Consumer<RequestSpecBuilder> reqSpecCustomizer) {
      reqSpecCustomizer.accept(reqSpec);
      return this;
    }

    public UpdateCategoryOper respSpec(Consumer<ResponseSpecBuilder> respSpecCustomizer) {
      respSpecCustomizer.accept(respSpec);
      return this;
    }
  }
}
