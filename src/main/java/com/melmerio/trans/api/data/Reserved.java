/*
 * Declares an empty ByteStruct type with no fields, which TransRecord holds as its reserved
 * member.
 */
package com.melmerio.trans.api.data;

import base.data.binary.api.ByteStruct;

public class Reserved implements ByteStruct{
}
