// Stand-in for the share library's ShareApplication: the application names the FileProvider
// authority that shared files go through.
package cl.json;

public interface ShareApplication {
  String getFileProviderAuthority();
}
