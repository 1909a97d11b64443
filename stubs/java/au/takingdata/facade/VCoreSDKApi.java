// Stand-in type for an outside SDK that is not part of this project; no member of it is called.
package au.takingdata.facade;

public class VCoreSDKApi {
}
