// Stand-in for the webMethods Integration Server API: an XML schema simple type.
package com.wm.lang.schema;

public class SimpleType extends ContentType
{
}
