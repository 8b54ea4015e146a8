/*
 * Builds RestAssured calls for the category endpoints, using the same fluent pattern as the brand
 * client. CategoryApi turns a supplier of RequestSpecBuilder, plus an optional stored customizer,
 * into one builder per operation object. Each of the seven operation classes fixes its HTTP method
 * and URI template and adds JSON headers. It then collects path, query, body and response
 * expectations until execute builds the specs and sends the request. Read and write operations
 * also offer executeAs, which passes the Response through a caller handler and deserializes the
 * body with a Gson TypeToken. The delete operation returns only the handler's result.
 */
package com.landalix.client.with_bugs.api;

import com.google.gson.reflect.TypeToken;
import com.landalix.client.with_bugs.model.CategoryRequest;
import com.landalix.client.with_bugs.model.CategoryResponse;
import com.landalix.client.with_bugs.model.UpdateResponse;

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

public class CategoryApi {

    /**
     * Asked for a builder once per operation created, so every operation owns the builder it
     * receives unless the supplier hands out a shared one.
     */
    private Supplier<RequestSpecBuilder> reqSpecSupplier;
    /**
     * Stays null unless reqSpec(...) is called. It is kept and applied later, inside
     * createReqSpec, to each operation created from then on.
     */
    private Consumer<RequestSpecBuilder> reqSpecCustomizer;

    private CategoryApi(Supplier<RequestSpecBuilder> reqSpecSupplier) {
        this.reqSpecSupplier = reqSpecSupplier;
    }

    public static CategoryApi category(Supplier<RequestSpecBuilder> reqSpecSupplier) {
        return new CategoryApi(reqSpecSupplier);
    }

    /**
     * The stored customizer is applied first, and the operation constructor then adds its headers
     * on top. For Accept and Content-Type, the operation's settings are therefore applied last.
     */
    private RequestSpecBuilder createReqSpec() {
        RequestSpecBuilder reqSpec = reqSpecSupplier.get();
        if (reqSpecCustomizer != null) {
            reqSpecCustomizer.accept(reqSpec);
        }
        return reqSpec;
    }

    /**
     * Returns seven newly created operations. The three with {categoryId} in their URI still lack
     * that value, and none yet carries a body or a query value.
     */
    public List<Oper> getAllOperations() {
        return Arrays.asList(deleteCategory(), getCategories(), getCategoriesTree(), getCategory(), searchCategory(), storeCategory(), updateCategory());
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
     * Overwrites any previous customizer, and operations created before this call keep the builder
     * state they already have. Returns this for chaining, e.g.
     * category(supplier).reqSpec(c).searchCategory().
     */
    public CategoryApi reqSpec(Consumer<RequestSpecBuilder> reqSpecCustomizer) {
        this.reqSpecCustomizer = reqSpecCustomizer;
        return this;
    }
/**
 * Sends DELETE /categories/{categoryId}. It has no typed executeAs, so the handler passed to
 * execute decides what is returned.
 */
public static class DeleteCategoryOper implements Oper {
    public static final Method REQ_METHOD = Method.DELETE;
    public static final String REQ_URI = "/categories/{categoryId}";
    private RequestSpecBuilder reqSpec;
    private ResponseSpecBuilder respSpec;

    public DeleteCategoryOper(RequestSpecBuilder reqSpec) {
        this.reqSpec = reqSpec;
        // Only Accept is set because no body can be attached to this operation.
        reqSpec.setAccept("application/json");
        respSpec = new ResponseSpecBuilder();
    }

    /**
     * REQ_METHOD and REQ_URI are fixed per class, so only the path value varies between calls. The
     * specs are built here, which means changes made to the builders after this call only affect
     * later calls to execute.
     */
    @Override
    public <T> T execute(Function<Response, T> handler) {
        return handler.apply(
                RestAssured.given()
                        .spec(reqSpec.build())
                        .expect()
                        .spec(respSpec.build())
                        .when().request(REQ_METHOD, REQ_URI)
        );
    }
    public static final String CATEGORY_ID_PATH = "categoryId";

    /**
     * The literal must stay equal to CATEGORY_ID_PATH and to the {categoryId} placeholder, e.g.
     * categoryIdPath(7) yields DELETE /categories/7.
     */
    public DeleteCategoryOper categoryIdPath(Object categoryId) {
        reqSpec.addPathParam("categoryId", categoryId);
        return this;
    }
    /**
     * Runs the customizer once, right away, on this operation's builder. Nothing is stored, so
     * later operations are not affected.
     */
    public DeleteCategoryOper reqSpec(Consumer<RequestSpecBuilder> reqSpecCustomizer) {
        reqSpecCustomizer.accept(reqSpec);
        return this;
    }
    /**
     * Expectations added here are checked inside execute, before the handler sees the Response. A
     * mismatch throws there.
     */
    public DeleteCategoryOper respSpec(Consumer<ResponseSpecBuilder> respSpecCustomizer) {
        respSpecCustomizer.accept(respSpec);
        return this;
    }
}
/**
 * Sends GET /categories with no path or query values and reads the reply as a list.
 */
public static class GetCategoriesOper implements Oper {
    public static final Method REQ_METHOD = Method.GET;
    public static final String REQ_URI = "/categories";
    private RequestSpecBuilder reqSpec;
    private ResponseSpecBuilder respSpec;

    public GetCategoriesOper(RequestSpecBuilder reqSpec) {
        this.reqSpec = reqSpec;
        reqSpec.setAccept("application/json");
        respSpec = new ResponseSpecBuilder();
    }

    @Override
    public <T> T execute(Function<Response, T> handler) {
        return handler.apply(
                RestAssured.given()
                        .spec(reqSpec.build())
                        .expect()
                        .spec(respSpec.build())
                        .when().request(REQ_METHOD, REQ_URI)
        );
    }


    /**
     * The TypeToken keeps List<CategoryResponse> as a full generic type, so each JSON array
     * element becomes a CategoryResponse rather than an untyped map.
     */
    public List<CategoryResponse> executeAs(Function<Response, Response> handler) {
        Type type = new TypeToken<List<CategoryResponse>>() {}.getType();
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
/**
 * Sends GET /categories/tree and reads the reply as a list of CategoryResponse. The only extra
 * input is the by_category_slug query value.
 */
public static class GetCategoriesTreeOper implements Oper {
    public static final Method REQ_METHOD = Method.GET;
    public static final String REQ_URI = "/categories/tree";
    private RequestSpecBuilder reqSpec;
    private ResponseSpecBuilder respSpec;

    public GetCategoriesTreeOper(RequestSpecBuilder reqSpec) {
        this.reqSpec = reqSpec;
        reqSpec.setAccept("application/json");
        respSpec = new ResponseSpecBuilder();
    }

    @Override
    public <T> T execute(Function<Response, T> handler) {
        return handler.apply(
                RestAssured.given()
                        .spec(reqSpec.build())
                        .expect()
                        .spec(respSpec.build())
                        .when().request(REQ_METHOD, REQ_URI)
        );
    }


    /**
     * The handler must pass a Response on, usually the one it received. Its body is then read as a
     * JSON array of CategoryResponse.
     */
    public List<CategoryResponse> executeAs(Function<Response, Response> handler) {
        Type type = new TypeToken<List<CategoryResponse>>() {}.getType();
        return execute(handler).as(type);
    }
    public static final String BY_CATEGORY_SLUG_QUERY = "by_category_slug";

    /**
     * Each varargs value becomes one by_category_slug entry, e.g. byCategorySlugQuery("x") sends
     * /categories/tree?by_category_slug=x. If this is never called, the parameter is not added.
     */
    public GetCategoriesTreeOper byCategorySlugQuery(Object... byCategorySlug) {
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
/**
 * Sends GET /categories/{categoryId} and reads the reply as one CategoryResponse.
 */
public static class GetCategoryOper implements Oper {
    public static final Method REQ_METHOD = Method.GET;
    public static final String REQ_URI = "/categories/{categoryId}";
    private RequestSpecBuilder reqSpec;
    private ResponseSpecBuilder respSpec;

    public GetCategoryOper(RequestSpecBuilder reqSpec) {
        this.reqSpec = reqSpec;
        reqSpec.setAccept("application/json");
        respSpec = new ResponseSpecBuilder();
    }

    @Override
    public <T> T execute(Function<Response, T> handler) {
        return handler.apply(
                RestAssured.given()
                        .spec(reqSpec.build())
                        .expect()
                        .spec(respSpec.build())
                        .when().request(REQ_METHOD, REQ_URI)
        );
    }

    /**
     * Same handler-then-deserialize flow as the list reads, but the target is a single
     * CategoryResponse, so the body is read as one JSON object.
     */
    public CategoryResponse executeAs(Function<Response, Response> handler) {
        Type type = new TypeToken<CategoryResponse>() {}.getType();
        return execute(handler).as(type);
    }
    public static final String CATEGORY_ID_PATH = "categoryId";

    /**
     * Fills the {categoryId} placeholder. If it is not called before execute, the template has no
     * value.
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
/**
 * Sends GET /categories/search. Each q value from qQuery is added to the query string.
 */
public static class SearchCategoryOper implements Oper {
    public static final Method REQ_METHOD = Method.GET;
    public static final String REQ_URI = "/categories/search";
    private RequestSpecBuilder reqSpec;
    private ResponseSpecBuilder respSpec;

    public SearchCategoryOper(RequestSpecBuilder reqSpec) {
        this.reqSpec = reqSpec;
        reqSpec.setAccept("application/json");
        respSpec = new ResponseSpecBuilder();
    }

    @Override
    public <T> T execute(Function<Response, T> handler) {
        return handler.apply(
                RestAssured.given()
                        .spec(reqSpec.build())
                        .expect()
                        .spec(respSpec.build())
                        .when().request(REQ_METHOD, REQ_URI)
        );
    }


    public List<CategoryResponse> executeAs(Function<Response, Response> handler) {
        Type type = new TypeToken<List<CategoryResponse>>() {}.getType();
        return execute(handler).as(type);
    }
    public static final String Q_QUERY = "q";

    /**
     * Each argument becomes a separate q value, e.g. qQuery("a", "b") sends
     * /categories/search?q=a&q=b.
     */
    public SearchCategoryOper qQuery(Object... q) {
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
/**
 * Sends POST /categories with a CategoryRequest body and reads the reply as one CategoryResponse.
 */
public static class StoreCategoryOper implements Oper {
    public static final Method REQ_METHOD = Method.POST;
    public static final String REQ_URI = "/categories";
    private RequestSpecBuilder reqSpec;
    private ResponseSpecBuilder respSpec;

    public StoreCategoryOper(RequestSpecBuilder reqSpec) {
        this.reqSpec = reqSpec;
        // The JSON content type is what makes RestAssured serialize the body object as JSON.
        reqSpec.setContentType("application/json");
        reqSpec.setAccept("application/json");
        respSpec = new ResponseSpecBuilder();
    }

    @Override
    public <T> T execute(Function<Response, T> handler) {
        return handler.apply(
                RestAssured.given()
                        .spec(reqSpec.build())
                        .expect()
                        .spec(respSpec.build())
                        .when().request(REQ_METHOD, REQ_URI)
        );
    }

    public CategoryResponse executeAs(Function<Response, Response> handler) {
        Type type = new TypeToken<CategoryResponse>() {}.getType();
        return execute(handler).as(type);
    }
    /**
     * The request object is stored in the builder and serialized only when execute sends the
     * request, so changes made to it before execute are included.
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
/**
 * Sends PUT /categories/{categoryId}, so the request needs both a body and a path value.
 */
public static class UpdateCategoryOper implements Oper {
    public static final Method REQ_METHOD = Method.PUT;
    public static final String REQ_URI = "/categories/{categoryId}";
    private RequestSpecBuilder reqSpec;
    private ResponseSpecBuilder respSpec;

    public UpdateCategoryOper(RequestSpecBuilder reqSpec) {
        this.reqSpec = reqSpec;
        reqSpec.setContentType("application/json");
        reqSpec.setAccept("application/json");
        respSpec = new ResponseSpecBuilder();
    }

    @Override
    public <T> T execute(Function<Response, T> handler) {
        return handler.apply(
                RestAssured.given()
                        .spec(reqSpec.build())
                        .expect()
                        .spec(respSpec.build())
                        .when().request(REQ_METHOD, REQ_URI)
        );
    }

    /**
     * Reads the reply as the UpdateResponse model that the brand client also uses, not as a
     * CategoryResponse.
     */
    public UpdateResponse executeAs(Function<Response, Response> handler) {
        Type type = new TypeToken<UpdateResponse>() {}.getType();
        return execute(handler).as(type);
    }
    public UpdateCategoryOper body(CategoryRequest categoryRequest) {
        reqSpec.setBody(categoryRequest);
        return this;
    }
    public static final String CATEGORY_ID_PATH = "categoryId";

    /**
     * Sets which category the PUT targets. body(...) alone leaves the {categoryId} template
     * unfilled.
     */
    public UpdateCategoryOper categoryIdPath(Object categoryId) {
        reqSpec.addPathParam("categoryId", categoryId);
        return this;
    }
    public UpdateCategoryOper reqSpec(Consumer<RequestSpecBuilder> reqSpecCustomizer) {
        reqSpecCustomizer.accept(reqSpec);
        return this;
    }
    /**
     * The response builder starts empty for each operation, so expectations added here apply only
     * to this update operation.
     */
    public UpdateCategoryOper respSpec(Consumer<ResponseSpecBuilder> respSpecCustomizer) {
        respSpecCustomizer.accept(respSpec);
        return this;
    }
}
}
