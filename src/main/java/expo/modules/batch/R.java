package expo.modules.batch;

public final class R {
  private R() {}
}
