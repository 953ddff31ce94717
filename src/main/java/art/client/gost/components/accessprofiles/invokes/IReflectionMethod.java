package art.client.gost.components.accessprofiles.invokes;

/**
 * A method of an API call; its toString() is the method's name.
 */
public interface IReflectionMethod {
}
