// Stand-in for the glguerin library's glguerin.mac.io.BasicCatalogInfo (no registry serves that library).
package glguerin.mac.io;

public class BasicCatalogInfo extends MacCatalogInfo {
}
