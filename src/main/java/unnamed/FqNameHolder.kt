/*
 * A proto container that reports the given fqName as its name and hands the remaining arguments to
 * ProtoContainer.
 */
package unnamed

public class FqNameHolder(
    public val fqName: FqName,
    nameResolver: NameResolver,
    typeTable: TypeTableList,
    source: SourceElement?,
) : ProtoContainer(nameResolver, typeTable, source) {
    override fun containerFqName(): FqName = fqName
}
