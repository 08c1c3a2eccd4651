package todo;

/**
 * Sets the members of TodoDetailsFragment that the app component provides.
 */
public final class TodoDetailsFragment_MembersInjector {
  public static void injectInjectedPresenter(TodoDetailsFragment instance, todo.TodoDetailsPresenterImpl injectedPresenter) {
    instance.injectedPresenter = injectedPresenter;
  }
}
