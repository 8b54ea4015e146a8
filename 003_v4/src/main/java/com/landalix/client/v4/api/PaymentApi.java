/*
 * Builds and sends POST /payment/check calls with RestAssured. PaymentApi keeps a supplier of
 * request builders and an optional customizer set through reqSpec. Each checkPayment call asks the
 * supplier for a builder, runs the customizer on it and wraps it in a CheckPaymentOper. That
 * operation sets JSON Content-Type and Accept, then gathers the body and any further request or
 * response settings. Its execute sends the request and hands the Response to the caller's handler.
 */
package com.landalix.client.v4.api;

import com.google.gson.reflect.TypeToken;
import com.landalix.client.v4.model.PaymentRequest;
import com.landalix.client.v4.model.PaymentResponse;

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

/**
 * The operation under /payment. Each operation method returns a new, independent operation.
 */
public class PaymentApi {

  private Supplier<RequestSpecBuilder> reqSpecSupplier;
  /**
   * Set by reqSpec and applied in createReqSpec, so it reaches only operations created after it is
   * set; operations created earlier keep the builder they already got.
   */
  private Consumer<RequestSpecBuilder> reqSpecCustomizer;

  private PaymentApi(Supplier<RequestSpecBuilder> reqSpecSupplier) {
    this.reqSpecSupplier = reqSpecSupplier;
  }

  public static PaymentApi payment(Supplier<RequestSpecBuilder> reqSpecSupplier) {
    return new PaymentApi(reqSpecSupplier);
  }

  /**
   * A fresh builder per operation. The customizer runs here, before the operation constructor
   * sets Accept and Content-Type.
   */
  private RequestSpecBuilder createReqSpec() {
    var reqSpec = reqSpecSupplier.get();
    if (reqSpecCustomizer != null) {
      reqSpecCustomizer.accept(reqSpec);
    }
    return reqSpec;
  }

  public List<Oper> getAllOperations() {
    // Creates a new CheckPaymentOper, so the supplier and the customizer run again for it.
    return Arrays.asList(checkPayment());
  }

  public CheckPaymentOper checkPayment() {
    return new CheckPaymentOper(createReqSpec());
  }

  public PaymentApi reqSpec(Consumer<RequestSpecBuilder> reqSpecCustomizer) {
    this.reqSpecCustomizer = reqSpecCustomizer;
    return this;
  }

  /**
   * POST of a payment to be checked. The answer is a PaymentResponse whose message tells the
   * outcome; an unknown payment method is answered with 422.
   */
  public static class CheckPaymentOper implements Oper {

    public static final Method REQ_METHOD = Method.POST;
    public static final String REQ_URI = "/payment/check";

    private RequestSpecBuilder reqSpec;
    private ResponseSpecBuilder respSpec;

    public CheckPaymentOper(RequestSpecBuilder reqSpec) {
      this.reqSpec = reqSpec;
      // These run after the PaymentApi customizer, so they override any Content-Type or Accept it
      // set; the operation's own reqSpec can still change them afterwards.
      reqSpec.setContentType("application/json");
      reqSpec.setAccept("application/json");
      this.respSpec = new ResponseSpecBuilder();
    }

    @Override
    public <T> T execute(Function<Response, T> handler) {
      // Both specs are built only here, at call time, so everything set through body, reqSpec or
      // respSpec before execute takes effect. An expectation added through respSpec that the
      // answer does not meet makes RestAssured throw before the handler runs.
      return handler.apply(given()
          .spec(reqSpec.build())
          .expect()
          .spec(respSpec.build())
          .when()
          .request(REQ_METHOD, REQ_URI));
    }

    public PaymentResponse executeAs(Function<Response, Response> handler) {
      // The handler must give back the Response itself, for example r -> r, because its body is
      // then mapped to PaymentResponse.
      Type type = new TypeToken<PaymentResponse>() {}.getType();
      return execute(handler).as(type);
    }

    public CheckPaymentOper body(@Nonnull PaymentRequest paymentRequest) {
      // Replaces any body set earlier; the JSON Content-Type from the constructor decides how
      // RestAssured writes it.
      reqSpec.setBody(paymentRequest);
      return this;
    }

    public CheckPaymentOper reqSpec(Consumer<RequestSpecBuilder> reqSpecCustomizer) {
      // Runs at once on this operation's builder, after the constructor's headers, so it can
      // override them.
      reqSpecCustomizer.accept(reqSpec);
      return this;
    }

    public CheckPaymentOper respSpec(Consumer<ResponseSpecBuilder> respSpecCustomizer) {
      respSpecCustomizer.accept(respSpec);
      return this;
    }
  }
}
