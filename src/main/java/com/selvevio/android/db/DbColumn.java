package com.selvevio.android.db;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field of an {@link ActiveRecord} as a column of its table. The column takes the field's
 * name. A field whose type is an ActiveRecord is a foreign key holding that record's _id.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface DbColumn {

	/**
	 * On a foreign key: deleting the referenced row deletes this row too. Ignored on other fields.
	 */
	boolean cascadeDelete() default false;

	/**
	 * On a foreign key: deleting the referenced row sets this column to NULL. Ignored on other
	 * fields.
	 */
	boolean cascadeSetNull() default false;
}
