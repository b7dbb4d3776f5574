// Stand-in for the webMethods Integration Server API: the content type (XML schema type) of a field.
package com.wm.lang.schema;

public class ContentType
{
}
