package com.dorrara.network.g4models.protocol;

import struct.StructClass;

/**
 * Placeholder reply with no fields; it packs to no bytes.
 */
@StructClass
public class CommonResp33 {
}
