// Stand-in (stubs/) for the Luban image compressor, which no registry serves: true = compress this path.
package top.zibin.luban;

public interface CompressionPredicate {

    boolean apply(String path);
}
