<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="g" uri="urn:org.galteza.graph2.tag" %>
<html>
<body>
<g:axesgraph id="example" width="400" height="300" embed="pdf">
  <g:lineseries name="example" color="#3366cc" linethickness="2" href="http://example.com/">
    <g:data x="1" y="3"/>
    <g:data x="2" y="5"/>
    <g:data x="3" y="4"/>
  </g:lineseries>
</g:axesgraph>
</body>
</html>
