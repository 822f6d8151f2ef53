package com.bririlin.appstudio.constants;

/**
 * The kind of a content item of an issue: editorial or an advert. Contents store the name.
 */
public enum ContentType {

    /**
     * Contents store the constant's name, so renaming a constant makes getContentType return null
     * for rows already stored.
     */
    ARTICLE,
    ADVERT
}
