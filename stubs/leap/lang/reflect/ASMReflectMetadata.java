/*
 * A replacement of leap-lang's own leap.lang.reflect.ASMReflectMetadata (leap 0.7.13b), written for this project.
 *
 * leap reads the parameter names of methods and constructors from the class files with its bundled ASM,
 * which refuses the class files newer than Java 8, such as the JDK's own on Java 17.
 * This class does the same work on a current ASM (org.ow2.asm): it reads the names from the LocalVariableTable
 * of the class file. It is compiled into the classes of this library, which stand before leap-lang on the
 * class path, and leap picks its ReflectMetadata implementation by this class name.
 */
package leap.lang.reflect;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Label;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;

public class ASMReflectMetadata implements ReflectMetadata {

    private final Map<Class<?>, Map<String, String[]>> classes = new ConcurrentHashMap<>();

    @Override
    public String[] getParameterNames(Method m) {
        return getParameterNames(m.getDeclaringClass(), m.getName() + Type.getMethodDescriptor(m));
    }

    @Override
    public String[] getParameterNames(Constructor<?> c) {
        return getParameterNames(c.getDeclaringClass(), "<init>" + Type.getConstructorDescriptor(c));
    }

    private String[] getParameterNames(Class<?> c, String key) {
        return classes.computeIfAbsent(c, ASMReflectMetadata::readParameterNames).get(key);
    }

    /**
     * Returns the parameter names of the methods and constructors which have a LocalVariableTable,
     * the key is the name and descriptor of the method.
     */
    private static Map<String, String[]> readParameterNames(Class<?> c) {
        Map<String, String[]> map = new HashMap<>();

        String className = c.getName();
        try(InputStream in = c.getResourceAsStream(className.substring(className.lastIndexOf('.') + 1) + ".class")) {
            if(null == in) {
                return map;
            }
            new ClassReader(in).accept(new ClassVisitor(Opcodes.ASM9) {
                @Override
                public MethodVisitor visitMethod(int access, String name, String desc, String signature, String[] exceptions) {
                    Type[] args = Type.getArgumentTypes(desc);
                    int[] slots = new int[args.length];
                    int slot = (access & Opcodes.ACC_STATIC) != 0 ? 0 : 1;
                    for(int i=0;i<args.length;i++) {
                        slots[i] = slot;
                        slot += args[i].getSize();
                    }

                    String[] names = new String[args.length];
                    return new MethodVisitor(Opcodes.ASM9) {
                        @Override
                        public void visitLocalVariable(String var, String varDesc, String varSignature, Label start, Label end, int index) {
                            for(int i=0;i<slots.length;i++) {
                                if(slots[i] == index && null == names[i]) {
                                    names[i] = var;
                                }
                            }
                        }

                        @Override
                        public void visitEnd() {
                            for(String n : names) {
                                if(null == n) {
                                    return;
                                }
                            }
                            map.put(name + desc, names);
                        }
                    };
                }
            }, ClassReader.SKIP_FRAMES);
        } catch (IOException e) {
            //no names, same as a class without the LocalVariableTable.
        }
        return map;
    }
}
