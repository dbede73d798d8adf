/*
 * Record kinds stored by ordinal; reordering the constants changes the meaning of saved types.
 */
package unnamed;

public enum SearchRecordType {
    SearchRecordType_CommonString,
    SearchRecordType_Url;
}
