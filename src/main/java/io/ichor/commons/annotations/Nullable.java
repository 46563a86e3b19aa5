/*
 * A memberless marker annotation with source-only retention, absent from compiled classes.
 */
package io.ichor.commons.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface Nullable {
}
