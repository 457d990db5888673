// Stand-in for the vendor SDK's binary-struct marker (base.data.binary.api): classes that
// implement it are plain byte-field structs that the SDK packs in field order.
package base.data.binary.api;

public interface ByteStruct {
}
