package host;

/**
 * JUnit category of the tests that need the shopper build (package com.garvero.shopping, which the
 * resources are made for at build time): left out of `mvn -B test`, run by `mvn -B test -Pshopper`.
 */
public interface ShopperBuild {
}
