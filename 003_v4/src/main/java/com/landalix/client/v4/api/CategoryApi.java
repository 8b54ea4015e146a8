/*
 * Builds and sends REST Assured requests for the category endpoints: delete, list, tree listing,
 * single lookup, search, create and update. CategoryApi holds a supplier of request builders and
 * an optional customizer. Each operation factory pulls a fresh builder, applies the customizer and
 * passes the builder to a nested operation object. Each operation fixes its HTTP method and URI
 * template, sets JSON headers and offers fluent setters for path, query and body values. Nothing
 * is sent until execute or executeAs is called, and because the builders are changed in place, all
 * setup must happen before that call.
 */
package com.landalix.client.v4.api;

import com.google.gson.reflect.TypeToken;
import com.landalix.client.v4.model.CategoryRequest;
import com.landalix.client.v4.model.CategoryResponse;
import com.landalix.client.v4.model.CategoryTreeResponse;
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

public class CategoryApi {
  /**
   * Called once for each operation created. If it returned the same builder instance every time,
   * path params, bodies and headers set on one operation would leak into the others.
   */
  private Supplier<RequestSpecBuilder> reqSpecSupplier;
  /**
   * Stays null until reqSpec is called. While it is null, createReqSpec skips it and the
   * supplier's builder is used unchanged.
   */
  private Consumer<RequestSpecBuilder> reqSpecCustomizer;

  private CategoryApi(Supplier<RequestSpecBuilder> reqSpecSupplier) {
    this.reqSpecSupplier = reqSpecSupplier;
  }

  public static CategoryApi category(Supplier<RequestSpecBuilder> reqSpecSupplier) {
    return new CategoryApi(reqSpecSupplier);
  }

  /**
   * The customizer runs before the operation constructor receives the builder. The Accept and
   * Content-Type values that the constructors set are therefore applied after any customization
   * made here.
   */
  private RequestSpecBuilder createReqSpec() {
    RequestSpecBuilder reqSpec = reqSpecSupplier.get();
    if (reqSpecCustomizer != null) {
      reqSpecCustomizer.accept(reqSpec);
    }
    return reqSpec;
  }

  /**
   * Each call builds seven new operations through the factory methods below. Each one gets its own
   * builder from the supplier, so nothing set on one affects the rest.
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

  /**
   * Delete category
   *
   * @return DeleteCategoryOper
   */
  public DeleteCategoryOper deleteCategory() {
    return new DeleteCategoryOper(createReqSpec());
  }

  /**
   * List Categories get operations
   *
   * @return GetCategoriesOper
   */
  public GetCategoriesOper getCategories() {
    return new GetCategoriesOper(createReqSpec());
  }

  /**
   * List Categories Tree get operations
   *
   * @return GetCategoriesTreeOper
   */
  public GetCategoriesTreeOper getCategoriesTree() {
    return new GetCategoriesTreeOper(createReqSpec());
  }

  /**
   * Get Category get operations
   *
   * @return GetCategoryOper
   */
  public GetCategoryOper getCategory() {
    return new GetCategoryOper(createReqSpec());
  }

  /**
   * Search for Category get operations
   *
   * @return SearchCategoryOper
   */
  public SearchCategoryOper searchCategory() {
    return new SearchCategoryOper(createReqSpec());
  }

  /**
   * Store new Category
   *
   * @return StoreCategoryOper
   */
  public StoreCategoryOper storeCategory() {
    return new StoreCategoryOper(createReqSpec());
  }

  /**
   * Update Category
   *
   * @return UpdateCategoryOper
   */
  public UpdateCategoryOper updateCategory() {
    return new UpdateCategoryOper(createReqSpec());
  }

  /**
   * Only operations created after this call see the customizer, because createReqSpec applies it
   * at creation time. A second call replaces the earlier customizer rather than chaining both.
   */
  public CategoryApi reqSpec(Consumer<RequestSpecBuilder> reqSpecCustomizer) {
    this.reqSpecCustomizer = reqSpecCustomizer;
    return this;
  }

  /**
   * The URI carries a categoryId placeholder, so categoryIdPath must be called before execute for
   * the template to resolve. There is no executeAs, so reading the response is left to the
   * caller's handler.
   */
  public static class DeleteCategoryOper implements Oper {
    public static final Method REQ_METHOD = Method.DELETE;
    public static final String REQ_URI = "/categories/{categoryId}";

    /**
     * Belongs to this operation alone and is changed in place by every setter. It is turned into a
     * spec only inside execute.
     */
    private RequestSpecBuilder reqSpec;
    private ResponseSpecBuilder respSpec;

    /**
     * categoryIdPath
     *
     * <p>required = true
     */
    public static final String CATEGORY_ID_PATH = "categoryId";

    public DeleteCategoryOper(RequestSpecBuilder reqSpec) {
      this.reqSpec = reqSpec;
      // Only Accept is set because no body is sent here. StoreCategoryOper and UpdateCategoryOper
      // also set Content-Type.
      reqSpec.setAccept("application/json");
      this.respSpec = new ResponseSpecBuilder();
    }

    /**
     * Both specs are built at call time, so setter or customizer calls made after execute have no
     * effect on this request. REST Assured checks the expectations added through respSpec when the
     * request is sent, before the handler sees the response. The handler's return value is passed
     * straight back, for example a status code from response -> response.statusCode().
     */
    public <T> T execute(Function<Response, T> handler) {
      Response response =
          RestAssured.given().spec(reqSpec.build()).expect().spec(respSpec.build()).when().request(REQ_METHOD, REQ_URI);
      return handler.apply(response);
    }

    /**
     * Sets categoryIdPath
     *
     * @param categoryId categoryId (required)
     */
    public DeleteCategoryOper categoryIdPath(Object categoryId) {
      // Uses the literal name rather than CATEGORY_ID_PATH. Both must stay equal to the
      // placeholder in REQ_URI.
      reqSpec.addPathParam("categoryId", categoryId);
      return this;
    }

    /**
     * Runs at once on this operation's builder, after the API-level customizer and the
     * constructor's header settings have already been applied.
     */
    public DeleteCategoryOper reqSpec(Consumer<RequestSpecBuilder> reqSpecCustomizer) {
      reqSpecCustomizer.accept(reqSpec);
      return this;
    }

    /**
     * Adds expectations, such as an expected status code, to the response spec that execute
     * attaches before sending.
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

    public <T> T execute(Function<Response, T> handler) {
      Response response =
          RestAssured.given().spec(reqSpec.build()).expect().spec(respSpec.build()).when().request(REQ_METHOD, REQ_URI);
      return handler.apply(response);
    }

    public List<CategoryResponse> executeAs(Function<Response, Response> handler) {
      // A Gson TypeToken subclass is used because a class literal cannot carry the List element
      // type. The handler first maps the response, for example returning it unchanged after
      // checks. REST Assured then deserializes the body into a list of CategoryResponse.
      Type returnType = new TypeToken<List<CategoryResponse>>() {}.getType();
      return execute(handler).as(returnType);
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

    /**
     * byCategorySlugQuery
     *
     * <p>required = false
     */
    public static final String BY_CATEGORY_SLUG_QUERY = "by_category_slug";

    public GetCategoriesTreeOper(RequestSpecBuilder reqSpec) {
      this.reqSpec = reqSpec;
      reqSpec.setAccept("application/json");
      this.respSpec = new ResponseSpecBuilder();
    }

    public <T> T execute(Function<Response, T> handler) {
      Response response =
          RestAssured.given().spec(reqSpec.build()).expect().spec(respSpec.build()).when().request(REQ_METHOD, REQ_URI);
      return handler.apply(response);
    }

    public List<CategoryTreeResponse> executeAs(Function<Response, Response> handler) {
      Type returnType = new TypeToken<List<CategoryTreeResponse>>() {}.getType();
      return execute(handler).as(returnType);
    }

    /**
     * Sets byCategorySlugQuery
     *
     * @param byCategorySlug by_category_slug (optional)
     */
    public GetCategoriesTreeOper byCategorySlugQuery(Object... byCategorySlug) {
      // The varargs are passed straight to addQueryParam, so byCategorySlugQuery("a", "b") gives
      // the by_category_slug parameter two values. If this method is never called, no such
      // parameter is sent.
      reqSpec.addQueryParam("by_category_slug", byCategorySlug);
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
    /**
     * Unlike the delete and update paths, this one sits under /categories/tree.
     */
    public static final String REQ_URI = "/categories/tree/{categoryId}";

    private RequestSpecBuilder reqSpec;
    private ResponseSpecBuilder respSpec;

    /**
     * categoryIdPath
     *
     * <p>required = true
     */
    public static final String CATEGORY_ID_PATH = "categoryId";

    public GetCategoryOper(RequestSpecBuilder reqSpec) {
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
     * Returns one object rather than a list, because the TypeToken names CategoryTreeResponse
     * itself.
     */
    public CategoryTreeResponse executeAs(Function<Response, Response> handler) {
      Type returnType = new TypeToken<CategoryTreeResponse>() {}.getType();
      return execute(handler).as(returnType);
    }

    /**
     * Sets categoryIdPath
     *
     * @param categoryId categoryId (required)
     */
    public GetCategoryOper categoryIdPath(Object categoryId) {
      reqSpec.addPathParam("categoryId", categoryId);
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

    /**
     * qQuery
     *
     * <p>required = false
     */
    public static final String Q_QUERY = "q";

    public SearchCategoryOper(RequestSpecBuilder reqSpec) {
      this.reqSpec = reqSpec;
      reqSpec.setAccept("application/json");
      this.respSpec = new ResponseSpecBuilder();
    }

    public <T> T execute(Function<Response, T> handler) {
      Response response =
          RestAssured.given().spec(reqSpec.build()).expect().spec(respSpec.build()).when().request(REQ_METHOD, REQ_URI);
      return handler.apply(response);
    }

    public List<CategoryResponse> executeAs(Function<Response, Response> handler) {
      Type returnType = new TypeToken<List<CategoryResponse>>() {}.getType();
      return execute(handler).as(returnType);
    }

    /**
     * Sets qQuery
     *
     * @param q search term (optional)
     */
    public SearchCategoryOper qQuery(Object... q) {
      // Optional; if it is never called, the search is sent with no q parameter. Several arguments
      // become several values of the same q parameter.
      reqSpec.addQueryParam("q", q);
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

    public StoreCategoryOper(RequestSpecBuilder reqSpec) {
      this.reqSpec = reqSpec;
      // POST sends a JSON body, so Content-Type is set here alongside Accept. The body must be
      // supplied through body before execute.
      reqSpec.setContentType("application/json");
      reqSpec.setAccept("application/json");
      this.respSpec = new ResponseSpecBuilder();
    }

    public <T> T execute(Function<Response, T> handler) {
      Response response =
          RestAssured.given().spec(reqSpec.build()).expect().spec(respSpec.build()).when().request(REQ_METHOD, REQ_URI);
      return handler.apply(response);
    }

    public CategoryResponse executeAs(Function<Response, Response> handler) {
      Type returnType = new TypeToken<CategoryResponse>() {}.getType();
      return execute(handler).as(returnType);
    }

    /**
     * Sets request body (required)
     *
     * @param categoryRequest (required)
     */
    public StoreCategoryOper body(@Nonnull CategoryRequest categoryRequest) {
      // Stores the object on the builder. REST Assured serializes it only when execute builds and
      // sends the request.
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

  /**
   * Needs both a categoryId path value and a JSON body before execute. Its executeAs reads the
   * result as UpdateResponse rather than a category.
   */
  public static class UpdateCategoryOper implements Oper {
    public static final Method REQ_METHOD = Method.PUT;
    public static final String REQ_URI = "/categories/{categoryId}";

    private RequestSpecBuilder reqSpec;
    private ResponseSpecBuilder respSpec;

    /**
     * categoryIdPath
     *
     * <p>required = true
     */
    public static final String CATEGORY_ID_PATH = "categoryId";

    public UpdateCategoryOper(RequestSpecBuilder reqSpec) {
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

    public UpdateResponse executeAs(Function<Response, Response> handler) {
      Type returnType = new TypeToken<UpdateResponse>() {}.getType();
      return execute(handler).as(returnType);
    }

    /**
     * Sets request body (required)
     *
     * @param categoryRequest (required)
     */
    public UpdateCategoryOper body(@Nonnull CategoryRequest categoryRequest) {
      reqSpec.setBody(categoryRequest);
      return this;
    }

    /**
     * Sets categoryIdPath
     *
     * @param categoryId categoryId (required)
     */
    public UpdateCategoryOper categoryIdPath(Object categoryId) {
      reqSpec.addPathParam("categoryId", categoryId);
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
