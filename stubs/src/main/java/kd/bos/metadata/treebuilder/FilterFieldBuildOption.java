// Stand-in for the host platform's class kd.bos.metadata.treebuilder.FilterFieldBuildOption.
package kd.bos.metadata.treebuilder;

/** Which fields the filter editor offers. */
public class FilterFieldBuildOption {
}
