/*
 * Turns a fixed integer kind into one of two behaviours. For kinds 0 to 20, invoke casts its
 * argument to MethodSignatureBuilder and configure issues a fixed run of addParameter and
 * return-type calls, all named by functionName and using qualifiers from SignatureQualifiers. Kind
 * 20 has no branch of its own and lands in the else branch. For any other kind, invoke treats the
 * argument as a String and combines it with functionName through StringBuilderUtils.concat. Both
 * values are set at construction, so one instance always takes the same path.
 */
package unnamed

class PrefixedLineLambda(
    val functionName: String,
    val kind: Int) : LambdaBase(1), UnaryFunction {
    /**
     * Each branch adds parameters carrying one to four qualifiers, and may set a return type,
     * either annotated or as plain BOOLEAN; for example, kind 4 adds two single-qualifier
     * parameters, then an annotated return type.
     */
    fun configure(nv: MethodSignatureBuilder) {
       when(kind){
            0->{
            nv.addParameter(functionName, SignatureQualifiers.defaultQualifier, SignatureQualifiers.defaultQualifier)
            }
           1->{
               nv.addParameter(functionName, SignatureQualifiers.defaultQualifier)
           }
           2->{
               val receivedRgb = SignatureQualifiers.defaultQualifier
               nv.addParameter(functionName, receivedRgb)
               nv.addParameter(functionName, receivedRgb)
           }
           3->{
               val serverPort = SignatureQualifiers.defaultQualifier
               nv.addParameter(functionName, serverPort)
               nv.setReturnTypeWithAnnotations(functionName, serverPort)
           }
           4->{
               val serverPort = SignatureQualifiers.defaultQualifier
               nv.addParameter(functionName, serverPort)
               nv.addParameter(functionName, serverPort)
               nv.setReturnTypeWithAnnotations(functionName, serverPort)
           }
           5->{
            nv.setReturnTypeWithAnnotations(functionName, SignatureQualifiers.defaultQualifier)
            }
           6->{
               val qualifier = SignatureQualifiers.defaultQualifier
               nv.addParameter(functionName, qualifier, qualifier)
               // Kinds 6, 13, 19 and the else branch end with a plain BOOLEAN return type rather
               // than an annotated one.
               nv.setReturnType(PrimitiveKind.BOOLEAN)
           }
           7->{
               nv.setReturnTypeWithAnnotations(functionName, SignatureQualifiers.defaultQualifier, SignatureQualifiers.defaultQualifier)
           }
           8->{
               // Issues exactly the same call as kind 7.
               nv.setReturnTypeWithAnnotations(functionName, SignatureQualifiers.defaultQualifier, SignatureQualifiers.defaultQualifier)
           }
           9->{
               // Issues exactly the same call as kind 0.
               nv.addParameter(functionName, SignatureQualifiers.defaultQualifier, SignatureQualifiers.defaultQualifier)
           }
           10->{
               val qualifier = SignatureQualifiers.defaultQualifier
               nv.addParameter(functionName, qualifier, qualifier, qualifier)
           }
           11->{
               val selectedServerPort = SignatureQualifiers.defaultQualifier
               nv.addParameter(functionName, selectedServerPort)
               nv.addParameter(functionName, selectedServerPort)
               // Kinds 11, 12 and 18 are the only ones that annotate the return type with
               // returnQualifier instead of defaultQualifier.
               nv.setReturnTypeWithAnnotations(functionName, SignatureQualifiers.returnQualifier)
           }
           12->{
               val qualifier = SignatureQualifiers.defaultQualifier
               nv.addParameter(functionName, qualifier)
               nv.addParameter(functionName, qualifier)
               nv.setReturnTypeWithAnnotations(functionName, SignatureQualifiers.returnQualifier)
           }
           13->{
               val qualifier = SignatureQualifiers.defaultQualifier
               nv.addParameter(functionName, qualifier)
               nv.addParameter(functionName, qualifier)
               nv.addParameter(functionName, qualifier)
               nv.setReturnType(PrimitiveKind.BOOLEAN)
           }
           14->{
               val n = SignatureQualifiers.defaultQualifier
               nv.addParameter(functionName, n, n, n, n)
           }
           15->{
               // Kinds 15 to 17 are the only ones that use extraQualifier.
               nv.setReturnTypeWithAnnotations(functionName, SignatureQualifiers.defaultQualifier, SignatureQualifiers.extraQualifier)
           }
           16->{
               nv.setReturnTypeWithAnnotations(functionName, SignatureQualifiers.extraQualifier)
           }
           17->{
               nv.addParameter(functionName, SignatureQualifiers.defaultQualifier, SignatureQualifiers.extraQualifier)
           }
           18->{
               nv.setReturnTypeWithAnnotations(functionName, SignatureQualifiers.returnQualifier)
           }
           19->{
               nv.addParameter(functionName, SignatureQualifiers.defaultQualifier)
               nv.setReturnType(PrimitiveKind.BOOLEAN)
           }
           else->{
            // Reached by kind 20 from invoke, and by any kind outside 0..19 when configure is
            // called directly.
            val serverPort = SignatureQualifiers.defaultQualifier
            nv.addParameter(functionName, serverPort)
            nv.addParameter(functionName, serverPort)
            nv.setReturnType(PrimitiveKind.BOOLEAN)
            }
       }
    }

    override fun invoke(line: Any?): Any {
        // Kinds 0..20 configure a signature builder; any other kind prefixes a text line
        if (kind in 0..20) {
            // The cast throws if the argument is null or not a MethodSignatureBuilder.
            configure(line as MethodSignatureBuilder)
            // Unit is returned so both paths fit the Any return type, and the builder path hands
            // nothing back.
            return Unit
        }
        // The cast throws on a null or non-String argument.
        val prefixText = line as String
        // A fresh StringBuilder is made on each call, so no text carries over between invocations.
        val signatureText = StringBuilderUtils.concat(StringBuilder(), functionName, prefixText)
        return signatureText
    }
}
